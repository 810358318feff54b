package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.history.model.HistoryItem;
import com.bilibili.lib.image.ImageLoader;

/**
 * A history row with a cover, its badge and the author's follow button.
 */
public abstract class VideoHistoryViewHolder extends HistoryViewHolder {
    private final ImageView coverView;
    private final TextView badgeView;
    private final TextView followView;

    protected VideoHistoryViewHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.cover);
        badgeView = itemView.findViewById(R.id.badge);
        followView = itemView.findViewById(R.id.follow);
        followView.setOnClickListener(v -> {
            if (item != null && listener != null) {
                listener.onFollowClick(item);
            }
        });
    }

    abstract boolean shouldShowAttention(HistoryItem data);

    protected void bindItem(@NonNull HistoryItem item) {
        ImageLoader.getInstance().displayImage(item.cover, coverView);
        badgeView.setText(item.badge);
        badgeView.setVisibility(item.badge == null || item.badge.isEmpty() ? View.GONE : View.VISIBLE);
        // the button stays once followed here, showing the new state
        boolean showFollow = shouldShowAttention(item) && (!item.isFollowed() || item.isShowFollowedButton);
        followView.setVisibility(showFollow ? View.VISIBLE : View.GONE);
        followView.setText(item.isFollowed() ? R.string.history_followed : R.string.history_follow);
    }

    /**
     * How far the item was watched: finished, up to a time, or nothing before it started.
     */
    protected String getTimeText(@NonNull HistoryItem item) {
        if (item.progress <= 0) {
            return "";
        }
        if (item.duration > 0 && item.progress >= item.duration) {
            return itemView.getContext().getString(R.string.history_progress_finished);
        }
        long seconds = item.progress / 1000;
        return itemView.getContext().getString(R.string.history_progress_at, seconds / 60, seconds % 60);
    }
}
