/*
 * When scrolling stops, computes the range of adapter positions that count as visible and hands it
 * to onVisibleRangeChanged. VisibleItemFinder supplies the first and last visible views, their
 * positions and the visible bottom edge. An edge item is dropped from the range when half or more
 * of it is hidden.
 */
package com.mall.ui.blindbox.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mall.ui.base.VisibleItemFinder;

public abstract class VisibleRangeScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(@android.support.annotation.NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        VisibleItemFinder visibleItemFinder = VisibleItemFinder.of(recyclerView);
        // Reporting only in the idle state avoids a flood of range updates mid-scroll.
        if (newState == 0) { //仅在静止时返回
            // These defaults stay when no edge view is found, so an empty list reports (0, 0).
            int first = 0, last = 0, partBottomViewTop = 0;
            View partTopView = visibleItemFinder.getFirstVisibleView();
            int firstPosition = visibleItemFinder.getFirstVisiblePosition(partTopView);
            View partBottomView = visibleItemFinder.getLastVisibleView();
            int lastPosition = visibleItemFinder.getLastVisiblePosition(partBottomView);
            int visibleBottom = visibleItemFinder.getVisibleBottom();
            if (partTopView != null) {
                first = firstPosition;
            }
            if (partBottomView != null) {
                last = lastPosition;
                // Pixels of the bottom view that lie above the visible bottom edge.
                partBottomViewTop = visibleBottom - partBottomView.getTop();
            }
            //顶部item的一般以下暂不计入可视范围
            if (partTopView != null && partTopView.getTop() + partTopView.getHeight() / 2 <= 0) {
                first++;
            }
            //底部item半部以上暂不计入可视范围
            if (partBottomView != null && partBottomViewTop <= partBottomView.getHeight() / 2) {
                last--;
            }
            onVisibleRangeChanged(first, last);
        }
    }

    public abstract void onVisibleRangeChanged(int first, int last);
}
