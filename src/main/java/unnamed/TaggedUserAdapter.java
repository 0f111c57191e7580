/*
 * Lists a post's tagged users with the item_user row and the view holder nested in
 * UserSearchAdapter. A tap passes the row's UserModel to CreateUserActivity as the "userModel"
 * extra. A long press deletes the user by id and then calls the listener; the list held here is
 * never changed, so the row stays until the listener rebuilds the adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calmelin.android.R;
import com.calmelin.android.db.InstaDatabase;
import com.calmelin.android.ui.view.createuser.CreateUserActivity;

import java.util.List;

/**
 * The users tagged to a post. A tap edits the user; a long press deletes it and tells the
 * StoryDeleteListener, which reloads the list.
 */
public class TaggedUserAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> {

    private final Activity activity;
    /**
     * Kept as given and never modified, so getItemCount always reflects the query result the
     * adapter was built with.
     */
    private final List<UserModel> users;
    private final StoryDeleteListener listener;

    public TaggedUserAdapter(Activity activity, List<UserModel> users, StoryDeleteListener listener) {
        this.activity = activity;
        this.users = users;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public UserSearchAdapter.UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserSearchAdapter.UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserSearchAdapter.UserViewHolder holder, int position) {
        final UserModel user = users.get(position);
        Glide.with(activity).load(user.getProfilePic())
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_person_black_24dp))
                .into(holder.picture);
        holder.username.setText(user.getName());
        holder.fullName.setText(user.getDesc());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CreateUserActivity.class);
                // putExtra takes an object only in its Serializable or Parcelable forms, so
                // UserModel must be one of these for this call to compile.
                intent.putExtra("userModel", user);
                activity.startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The delete runs on the main thread inside the handler and finishes before the
                // listener is called, so a reload in onStoryDeleted reads a list without this
                // user.
                InstaDatabase.getInstance(activity).getInstaDao().deleteUser(user.getId());
                listener.onStoryDeleted();
                // Returning true consumes the long press, so no ordinary click, and no edit
                // screen, follows it.
                return true;
            }
        });
    }
}
