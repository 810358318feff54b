package com.mall.ui.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Tells a list's listener which items are on screen (first to last visible position) each time
 * the list stops scrolling.
 */
public class ItemVisibilityTracker {

    public interface ItemVisibilityListener {
        void reportJumpUrls(int start, int end);
    }

    private ItemVisibilityListener listener;

    public void setListener(ItemVisibilityListener listener) {
        this.listener = listener;
    }

    /** A null list is ignored. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
                    report(recyclerView.getLayoutManager());
                }
            }
        });
    }

    private void report(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            listener.reportJumpUrls(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition());
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
            int[] first = manager.findFirstVisibleItemPositions(null);
            int[] last = manager.findLastVisibleItemPositions(null);
            int start = Integer.MAX_VALUE;
            int end = -1;
            for (int position : first) {
                if (position != RecyclerView.NO_POSITION) {
                    start = Math.min(start, position);
                }
            }
            if (start == Integer.MAX_VALUE) {
                start = RecyclerView.NO_POSITION;
            }
            for (int position : last) {
                end = Math.max(end, position);
            }
            listener.reportJumpUrls(start, end);
        }
    }
}
