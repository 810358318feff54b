/*
 * A scroll listener that, after each scroll, works out the first and last visible adapter
 * positions for linear and staggered-grid layouts. It reports the range and asks for more data
 * when the last item is on screen. Subclasses override the two empty hooks.
 */
package app.player;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Kept between calls, so with any other layout manager the last values found are reported
     * again.
     */
    private int lastVisible;
    private int firstVisible;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if(lm instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            firstVisible = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        } else if(lm instanceof StaggeredGridLayoutManager) {
            // Passing null makes the layout manager allocate a new array with one position per
            // span; the extremes across spans give the overall range.
            lastVisible = findMaxPosition(((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions((int[]) null));
            firstVisible = findMinPosition(((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions((int[]) null));
        }

        // Called on every scroll event, even when the range has not changed.
        onVisibleRangeChanged(firstVisible, lastVisible);
        int count = lm.getChildCount();
        int itemCount = lm.getItemCount();
        // load more once the last item of the list becomes visible
        if(count > 0 && lastVisible >= itemCount - 1) {
            onLoadMore();
        }

    }

    /**
     * Example: spans report [8, 11, 9], so this returns 11. The array must have at least one
     * entry, because positions[0] is read before the loop.
     */
    private int findMaxPosition(int[] positions) {
        int maxPosition = positions[0];
        int[] array = positions;
        int length = positions.length;

        for(int i = 0; i < length; ++i) {
            int p = array[i];
            maxPosition = Math.max(p, maxPosition);
        }

        return maxPosition;
    }

    /**
     * Example: spans report [3, 1, 2], so this returns 1.
     */
    private int findMinPosition(int[] positions) {
        int minPosition = positions[0];
        int[] array = positions;
        int length = positions.length;

        for(int i = 0; i < length; ++i) {
            int p = array[i];
            minPosition = Math.min(p, minPosition);
        }

        return minPosition;
    }

    protected void onVisibleRangeChanged(int fp, int lp) {
    }

    protected void onLoadMore() {
    }
}
