/*
 * Lists user search results as @name rows; each row's view carries its UserSearchInfo as a tag, so
 * one shared click listener can tell which user was clicked.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.net.entity.UserSearchInfo;

import java.util.List;

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> {

    @Nullable
    private List<UserSearchInfo> users;

    @Nullable
    private View.OnClickListener itemClickListener;

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // No list yet counts as zero rows.
        return users == null ? 0 : users.size();
    }

    public void setUsers(List<UserSearchInfo> infos) {
        // The given list is kept, not copied, so clearUsers later empties the caller's list too.
        users = infos;
        notifyDataSetChanged();
    }

    public UserViewHolder createHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_following_user_search, parent, false));
    }

    public void bindHolder(UserViewHolder holder, int position) {
        if (users != null) {
            holder.nameView.setText("@" + users.get(position).name);
            holder.itemView.setTag(users.get(position));
        }

        // Set at bind time, so a listener given after rows are bound reaches them only when they
        // are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void clearUsers() {
        if (users != null) {
            users.clear();
            notifyDataSetChanged();
        }
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView nameView;

        public UserViewHolder(View itemView) {
            super(itemView);
            // The layout's search_user view must be an AppCompatTextView or the cast fails.
            nameView = (AppCompatTextView) itemView.findViewById(R.id.search_user);
        }
    }
}
