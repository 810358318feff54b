/*
 * Feeds a loading row its visible height while a linear list scrolls. On each scroll it takes the
 * last visible position, and if that row is a ColumnLoadingView, passes it how far the row's top
 * sits above the list's bottom.
 */
package com.bilibili.column.ui.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.column.ui.widget.ColumnLoadingView;

public class ColumnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayout = (LinearLayoutManager) layoutManager;
            int position = linearLayout.findLastVisibleItemPosition();
            if (position != -1) {
                View itemView = linearLayout.findViewByPosition(position);
                if (itemView != null && itemView instanceof ColumnLoadingView) {
                    // This is the number of pixels of the row already in view. For example, a 1000
                    // px list with the row's top at 900 gives 100.
                    int progress = recyclerView.getHeight() - itemView.getTop();
                    ((ColumnLoadingView) itemView).updateProgress(progress);
                }
            }
        }

    }
}
