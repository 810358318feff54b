/*
 * Scroll listener that calls onLoadMore when a linear, grid or staggered-grid list nears its end.
 * The constructor records the layout manager type once. Each onScrolled reads the child count,
 * total count and first visible position. After a trigger, loading stays true until the total
 * count grows, so each growth allows one more request. reset returns to the starting state.
 */
package app.player;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener2 extends RecyclerView.OnScrollListener {

    private int previousTotal = 0; 
    private boolean loading = true; 

    private int visibleItemCount; 
    private int totalItemCount; 
    private int firstVisibleItem; 

    private int layoutManagerType; 
    private RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener2(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // GridLayoutManager extends LinearLayoutManager, so it must be tested before the linear
        // case. An unrecognised manager keeps type 0 and is later cast to LinearLayoutManager.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            layoutManagerType = 2;
        } else if (layoutManager instanceof GridLayoutManager) {
            layoutManagerType = 1;
        } else if (layoutManager instanceof LinearLayoutManager) {
            layoutManagerType = 0;
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        visibleItemCount = view.getChildCount();
        totalItemCount = getTotalItemCount();
        switch (layoutManagerType) {
            case 0:
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case 1:
                firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case 2:
                // Staggered grids report one first position per span. Only the first span's value
                // is used, and an empty result keeps the previous value.
                int[] into = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions((int[])null);
                if (into != null && into.length > 0) {
                    firstVisibleItem = into[0];
                }
        }
        // Starting from loading true and previousTotal 0, the first count above the last recorded
        // total only clears loading; the load check below then decides.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // Load more once no more than 8 items remain after the visible ones.
        if (!loading && (totalItemCount - visibleItemCount) >= 0 
                && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + 8)) {
            // Example: 40 items, 10 visible, first visible position 22: 40 − 10 = 30 and 22 + 8 =
            // 30, so 30 <= 30 fires the load.
            onLoadMore();
            loading = true;
        }
    }

    public abstract void onLoadMore();

    public int getTotalItemCount() {
        return layoutManager.getItemCount();
    }

    public void reset() {
        // Returning loading to true means nothing fires until the item count rises above 0 again.
        previousTotal = 0;
        loading = true;
        visibleItemCount = totalItemCount = firstVisibleItem = 0;
    }
}
