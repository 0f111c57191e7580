/*
 * Shows the profiles from a UserListResponse. setUsers swaps the response and clearUsers drops it;
 * either way the whole list is redrawn. The nested UserViewHolder caches the picture, username and
 * full-name views of the item_user row and is shared with TaggedUserAdapter, which binds its own
 * data into the same views.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calmelin.android.R;

/**
 * The user search results: picture, username and full name of each profile. A tap hands the
 * profile to the OnUserSelectedListener.
 */
public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> {

    /**
     * Not final because setUsers replaces it; null means no results.
     */
    private UserListResponse users;
    private final Context context;
    private final OnUserSelectedListener listener;

    public UserSearchAdapter(UserListResponse users, Context context, OnUserSelectedListener listener) {
        this.users = users;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Package-visible so other adapters in this package can bind the same row layout.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView username;
        final TextView fullName;

        UserViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.userPicture);
            username = itemView.findViewById(R.id.userName);
            fullName = itemView.findViewById(R.id.userFullName);
        }
    }

    public void setUsers(UserListResponse users) {
        this.users = users;
        // notifyDataSetChanged redraws every row; no per-item change is reported.
        notifyDataSetChanged();
    }

    public void clearUsers() {
        setUsers(null);
    }

    @Override
    public int getItemCount() {
        // A null response and a response with a null list both give zero rows, so onBindViewHolder
        // never runs against missing data.
        return users == null || users.getUsers() == null ? 0 : users.getUsers().size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Each item wraps its profile in getUser(); the profile is held in a final local so the
        // anonymous click listener can hand over this row's profile.
        final UserProfile profile = users.getUsers().get(position).getUser();
        Glide.with(context).load(profile.getProfilePicUrl())
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_person_black_24dp))
                .into(holder.picture);
        holder.username.setText(profile.getUsername());
        holder.fullName.setText(profile.getFullName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserSelected(profile);
            }
        });
    }
}
