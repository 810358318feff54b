/*
 * Binds recommended users (UserItem) into home-list rows with an avatar, name, recommend reason
 * and follow button. bindItem reads item.user and draws the follow button in one of two states
 * from user.followed. A row click reports an event, sends position statistics and opens the user's
 * page by mid. A follow-button click reports a follow event only when the user is not followed
 * yet, then passes item, mid and the current followed value to the home view's updateItem.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.lib.ui.CircleImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.domain.home.v2.UserItem;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.ui.home.HomeContract;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

public class HomeUpperAdapter extends BaseDelegate<UserItem, HomeUpperAdapter.HomeUpperViewHolder> {
    public HomeUpperAdapter(HomeContract.HomeView weakRef) {
        super(weakRef);
    }

    @NonNull
    @Override
    protected HomeUpperViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.music_item_home_upper, parent, false);
        HomeUpperViewHolder holder = new HomeUpperViewHolder(view);
        return holder;
    }

    @Override
    protected void bindViewHolder(@NonNull HomeUpperViewHolder holder, @NonNull UserItem item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull HomeUpperViewHolder holder, @NonNull UserItem item) {
        UserInfo user = item.user;
        // The avatar URL is first converted through ImageUrlUtils.toAvatarUrl with the row
        // context, then loaded into the circular avatar view.
        ImageLoader.INSTANCE.load(ImageUrlUtils.toAvatarUrl(holder.itemView.getContext(), user.avatar), holder.avatar);
        holder.userName.setText(user.userName);
        holder.label.setText(user.recommendReason);
        // Text, selected state and plus icon are all driven by user.followed, so they always
        // agree; a left drawable of 0 removes the icon once followed.
        holder.followButton.setText(user.followed ? R.string.music_has_followed : R.string.music_follow);
        holder.followButton.setSelected(user.followed);
        holder.followButton.setCompoundDrawablesWithIntrinsicBounds(user.followed ? 0 : R.drawable.music_follow_plus, 0, 0, 0);

        // Listeners are replaced on every bind so they capture this item and user. A row click
        // sends statistics for holder.getAdapterPosition() and opens the uploader page by mid.
        holder.itemView.setOnClickListener(v -> {
            DataStatistics.getInstance().reportEvent("home_artists_click");
            sendStatistics(holder.getAdapterPosition());
            ((PageRouter) getHomeView().get()).openUrl("bilibili://music/uper?upmid=" + user.mid);
        });

        holder.followButton.setOnClickListener(v -> {
            if (!user.followed) {
                DataStatistics.getInstance().reportEvent("home_artists_follow");
            }
            // updateItem receives the value from before the click; this listener never changes
            // user.followed itself.
            getHomeView().get().updateItem(item, user.mid, user.followed);
        });
    }

    static class HomeUpperViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView userName;
        public TextView label;
        public TintTextView followButton;

        public HomeUpperViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.dv_up_portrait);
            userName = (TextView) itemView.findViewById(R.id.tv_up_nick);
            label = (TextView) itemView.findViewById(R.id.tv_up_label);
            followButton = (TintTextView) itemView.findViewById(R.id.tv_follow);
        }
    }
}
