/*
 * Records the latest scroll state and, whenever scrolling settles, the first visible item's
 * position and left edge, along with scroll deltas reported while idle.
 */
package app.player;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollPositionListener extends RecyclerView.OnScrollListener {

    private int firstVisiblePosition;
    private int firstVisibleOffset;
    private int scrollState;
    private int scrollDx;
    private int scrollDy;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        if (RecyclerView.SCROLL_STATE_IDLE == scrollState) {
            // Assumes a LinearLayoutManager; the cast fails for any other manager.
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePosition = lm.findFirstVisibleItemPosition();
            View firstChild = lm.findViewByPosition(firstVisiblePosition);
            // If the first position has no attached view, as in an empty list, the previous
            // position and offset are kept.
            if (null != firstChild) {
                this.firstVisiblePosition = firstVisiblePosition;
                firstVisibleOffset = firstChild.getLeft();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Deltas are stored only while the last known state is idle, as in a programmatic scroll.
        if (RecyclerView.SCROLL_STATE_IDLE == scrollState) {
            scrollDx = dx;
            scrollDy = dy;
        }
    }
}
