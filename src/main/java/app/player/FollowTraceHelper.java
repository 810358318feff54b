package app.player;

import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;

/**
 * Keeps a list's rows in step with a follow: the row that shows the item is redrawn with
 * payload 1, the follow-state-only refresh.
 */
public class FollowTraceHelper {

    private final AbstractFollowingAdapter adapter;

    public FollowTraceHelper(AbstractFollowingAdapter adapter) {
        this.adapter = adapter;
    }

    public void onFollowChanged(Object item) {
        int position = adapter.getDataList().indexOf(item);
        if (position >= 0) {
            adapter.updateCardWithPayload(position, 1);
        }
    }
}
