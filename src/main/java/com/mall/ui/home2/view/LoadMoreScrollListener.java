/*
 * Turns RecyclerView scroll events into load-more callbacks for a list laid out by a
 * LinearLayoutManager. A zero vertical step recomputes whether some item lies outside the fully
 * visible range and reports it. A real scroll then calls onLoadMore while that holds and the last
 * fully visible row carries the footer tag.
 */
package com.mall.ui.home2.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.ResourceIds10.StringRes2;
import app.player.UiUtils;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private boolean hasMore;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onScrolled(recyclerView, dy);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        int count = last - first + 1;
        int total = linearLayoutManager.getItemCount();
        if (dy == 0) {
            // Fully visible positions 3 to 7 give a count of 5, so with 20 items hasMore becomes
            // true.
            hasMore = count != total;
            onHasMoreChanged(hasMore);
        } else {
            View v = linearLayoutManager.findViewByPosition(last);
            String tag = v != null ? (String) v.getTag() : "";
            if (hasMore && UiUtils.getString(StringRes2.list_view_footer).equals(tag)) {
                onLoadMore();
            }
        }
    }

    /** Each scroll step of the list, by its vertical distance. */
    public void onScrolled(RecyclerView recyclerView, int dy) {
    }

    public abstract void onLoadMore();

    public abstract void onHasMoreChanged(boolean hasMore);
}
