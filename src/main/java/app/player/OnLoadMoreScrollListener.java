/*
 * Pauses the shared image loader while a RecyclerView moves and resumes it when scrolling goes
 * idle. After each scroll, it calls onReachEnd once the last visible position reaches the last
 * adapter position; subclasses override onReachEnd, which does nothing here.
 */
package app.player;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class OnLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Holds the last visible adapter position from the latest scroll; with any other layout
     * manager type it keeps its previous value.
     */
    private int firstVisibleItem;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            com.bilibili.lib.image.ImageLoader.getInstance().resume();
        } else {
            com.bilibili.lib.image.ImageLoader.getInstance().pause();
        }
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null);
            firstVisibleItem = maxOf(last);
        }


        int count = layoutManager.getChildCount();
        int lastItemPosition = layoutManager.getItemCount();

        lastItemPosition--;
        // With 20 items, reaching position 19 triggers onReachEnd. It fires again on every further
        // scroll event while the end stays visible, so subclasses must tolerate repeats. count > 0
        // keeps an empty list from triggering it.
        if (count > 0 && firstVisibleItem >= lastItemPosition) {
            onReachEnd();
        }


    }

    protected void onReachEnd() {

    }

    /**
     * A staggered grid reports one position per span, and the largest is the last visible item;
     * the array must not be empty.
     */
    private int maxOf(int[] elements) {
        int max = elements[0];
        for (int x : elements) {
            max = Math.max(x, max);
        }
        return max;
    }
}
