/*
 * Abstract RecyclerView scroll listener that does two jobs on each scroll event. First, it asks
 * the subclass to load more when the last attached child holds the adapter's final item and the
 * list is not moving up. Second, it drives toolbar alpha and visibility from how far the list has
 * scrolled, using twice the visible extent as the threshold. The scrolledDown flag carries state
 * from onScrolled to onScrollStateChanged, so the toolbar is restored only when scrolling settles
 * after a downward move past that threshold.
 */
package com.mall.ui.blindbox.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Set by a downward scroll beyond the threshold and cleared by an upward scroll inside it;
     * read when scrolling goes idle.
     */
    private boolean scrolledDown = false;

    public LoadMoreScrollListener() {
        super();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // getChildCount counts attached child views, not adapter items, so the last child is the
        // last laid-out view.
        int totalItemCount = recyclerView.getChildCount();
        // A dy of 0 also passes, so an event with no vertical movement can trigger loading;
        // onLoadMore fires on every qualifying event, not once per arrival at the end.
        if (totalItemCount > 0 && dy >= 0)  {
            View lastViewItem = recyclerView.getChildAt(totalItemCount - 1);
            RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
            int lastItemPos = recyclerView.getChildAdapterPosition(lastViewItem);
            int listAdapterItemCount = listAdapter.getItemCount();
            // Example: with 20 adapter items, a last child at position 19 satisfies 19 >= 19 and
            // loading is requested.
            if (lastItemPos >= listAdapterItemCount - 1) {
                onLoadMore();
            }
        }


        // Example: with a visible extent of 800 px, this branch runs only once the scroll offset
        // exceeds 1600 px.
        if (recyclerView.computeVerticalScrollOffset() > recyclerView.computeVerticalScrollExtent() * 2) {
            if(dy > 0) {
               //向下滚动
                scrolledDown = true;
                setToolbarAlpha(0f);
            } else {
               //向上滚动
                setToolbarAlpha(1f);
            }
        } else {
            // Inside the threshold only upward movement acts; downward movement here leaves the
            // toolbar unchanged.
            if(dy < 0) {
                setToolbarVisible(false);
                scrolledDown = false;
            }
        }
    }

    protected abstract void onLoadMore();

    public abstract void setToolbarVisible(boolean isVisible);

    public abstract void setToolbarAlpha(float alpha);

    @Override
    public void onScrollStateChanged(@android.support.annotation.NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 0 is RecyclerView.SCROLL_STATE_IDLE.
        if(newState == 0) {
           if (recyclerView.computeVerticalScrollOffset() > recyclerView.computeVerticalScrollExtent() * 2 && scrolledDown) {
               setToolbarVisible(true);
               setToolbarAlpha(1f);
           }
        }
    }
}
