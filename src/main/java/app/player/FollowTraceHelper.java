package app.player;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;

/**
 * Keeps a list's rows in step with a follow: the row that shows the item is redrawn with
 * payload 1, the follow-state-only refresh, or with the payload that a helper's end calls for.
 */
public class FollowTraceHelper {

    private final RecyclerView.Adapter adapter;
    @Nullable
    private final List<?> items;

    public FollowTraceHelper(AbstractFollowingAdapter adapter) {
        this(adapter, null);
    }

    /** For a plain list adapter whose rows show these items (a card adapter's own list when null). */
    public FollowTraceHelper(RecyclerView.Adapter adapter, @Nullable List<?> items) {
        this.adapter = adapter;
        this.items = items;
    }

    public void onFollowChanged(Object item) {
        notifyItem(item, 1);
    }

    /**
     * Redraws the row that shows the item with the payload (11: a new batch of users came, 12: a
     * follow-all ended: the footer's buttons work again).
     */
    public void notifyItem(Object item, int payload) {
        List<?> list = adapter instanceof AbstractFollowingAdapter ? ((AbstractFollowingAdapter) adapter).getDataList() : items;
        int position = list != null ? list.indexOf(item) : -1;
        if (position >= 0) {
            adapter.notifyItemChanged(position, payload);
        }
    }
}
