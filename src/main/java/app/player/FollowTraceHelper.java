package app.player;

import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;

/**
 * Keeps a list's rows in step with a follow: the row that shows the item is redrawn with
 * payload 1, the follow-state-only refresh, or with the payload that a helper's end calls for.
 */
public class FollowTraceHelper {

    private final AbstractFollowingAdapter adapter;

    public FollowTraceHelper(AbstractFollowingAdapter adapter) {
        this.adapter = adapter;
    }

    public void onFollowChanged(Object item) {
        notifyItem(item, 1);
    }

    /**
     * Redraws the row that shows the item with the payload (11: a new batch of users came, 12: a
     * follow-all ended: the footer's buttons work again).
     */
    public void notifyItem(Object item, int payload) {
        int position = adapter.getDataList().indexOf(item);
        if (position >= 0) {
            adapter.updateCardWithPayload(position, payload);
        }
    }
}
