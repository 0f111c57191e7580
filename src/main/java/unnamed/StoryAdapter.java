/*
 * Shows a list of stories as picture tiles in a RecyclerView. Each bind loads the story picture
 * with Glide and sets what a tap and a long press do. A tap opens one of two story screens, chosen
 * by whether the story is the user's own, and a long press opens a dialog to edit the story or
 * delete it from the database. Binding also advances a counter in shared preferences; once the
 * counter reaches four, a showcase hint appears over the first tile. The list and the listener
 * come from the caller and are held by reference, not copied.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calmelin.android.R;
import com.calmelin.android.db.InstaDatabase;
import com.calmelin.android.ui.story.StoryOtherActivity;
import com.calmelin.android.ui.story.StoryYourActivity;
import com.calmelin.android.ui.story.createStory.CreateStoryActivity;

import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter {

    /**
     * Same list object the caller passed; getItemCount and bindHolder read it directly, so the
     * caller's changes appear only after the adapter is notified.
     */
    private final List<StoryModel> stories;
    private final Activity activity;
    /**
     * Told after a delete; the adapter never removes the row from stories itself.
     */
    private final StoryDeleteListener listener;

    public StoryAdapter(Activity activity, List<StoryModel> stories, StoryDeleteListener listener) {
        this.activity = activity;
        this.stories = stories;
        this.listener = listener;
    }

    class StoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        StoryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Listeners are set again on every bind, so a recycled view always acts on the story now at
     * its position, captured as storyModel.
     */
    public void bindHolder(final StoryViewHolder holder, final int position) {
        final StoryModel storyModel = stories.get(position);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final Dialog dialog = new Dialog(activity);
                // Must come before setContentView, since a window feature cannot be requested once
                // content is set.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_story);
                // Done after setContentView so the dialog spans the full width and is only as tall
                // as its content.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.findViewById(R.id.updateStory).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent i = new Intent(activity, CreateStoryActivity.class);
                        Bundle args = new Bundle();
                        args.putSerializable("storyModel", storyModel);
                        i.putExtras(args);
                        activity.startActivity(i);
                    }
                });
                dialog.findViewById(R.id.deleteStory).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes by id; the dialog closes only after the delete returns.
                        InstaDatabase.getInstance(activity).getInstaDao().deleteStory(storyModel.getId());
                        dialog.dismiss();
                        listener.onStoryDeleted();
                    }
                });
                dialog.show();
                return true;
            }
        });
        // Count binds up to the threshold, then show the hint on the first item
        int firstMain = PreferenceHelper.getPreferences().getInt("isFirstMain", 0);
        // Example: the first bind reads the default 0 and writes 1, and binds two to four write 2,
        // 3 and 4 whatever their position. From the fifth bind on the value stays 4, and a hint
        // appears whenever position 0 is bound.
        if (firstMain == 4) {
            if (position == 0) {
                new ShowcaseView.ShowcaseViewBuilder(activity)
                        .setDismissOnTouch(false)
                        .setGravity(ShowcaseGravity.CENTER)
                        .setSize(ShowcaseSize.MINIMUM)
                        .setBlockTouches(true)
                        .setText(activity.getString(R.string.add_story))
                        .setShape(ShowcaseShape.RECTANGLE)
                        .setTarget(holder.itemView)
                        .setCancelable(true).setUsageId("110")
                        .show();
            }
        } else {
            PreferenceHelper.getPreferences().edit().putInt("isFirstMain", firstMain + 1).apply();
        }
        Glide.with(activity).load(storyModel.getPicUrl()).apply(new RequestOptions().placeholder(R.drawable.post_placeholder)).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                Bundle args;
                // isMyProfile must not be null here, because the ! unboxes the Boolean.
                if (!storyModel.getMyProfile()) {
                    intent = new Intent(activity, StoryOtherActivity.class);
                    args = new Bundle();
                } else {
                    intent = new Intent(activity, StoryYourActivity.class);
                    args = new Bundle();
                }
                args.putSerializable("storyModel", storyModel);
                intent.putExtras(args);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder, the only holder factory here, always returns a
        // StoryViewHolder.
        bindHolder((StoryViewHolder) holder, position);
    }

    public StoryViewHolder createHolder(ViewGroup parent, int viewType) {
        return new StoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stories, parent, false));
    }
}
