package app.player;

import android.view.View;
import android.widget.TextView;

import com.mall.ui.base.BaseViewHolder;

/**
 * The row of a mall list that has nothing to show: its word, hidden while the list can still load
 * more.
 */
public class EmptyViewHolder extends BaseViewHolder {
    private final TextView textView;

    public EmptyViewHolder(TextView itemView) {
        super(itemView);
        this.textView = itemView;
    }

    public void showEmptyText(String text, boolean clickable) {
        textView.setText(text);
        textView.setClickable(clickable);
    }

    /** The word shows only when the list can't load more and isn't loading. */
    public void updateLoadState(boolean canLoadMore, boolean loadingMore) {
        textView.setVisibility(canLoadMore || loadingMore ? View.GONE : View.VISIBLE);
    }
}
