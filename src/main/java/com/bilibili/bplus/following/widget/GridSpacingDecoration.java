/*
 * Spaces grid items so that each item gets `spacing` above it and adjacent columns are exactly
 * `spacing` apart, with no horizontal inset at the outer edges. It does this by splitting each
 * item's left and right insets according to its column, the position modulo the span count.
 */
package com.bilibili.bplus.following.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        // Each item gives up gap px in total, and column c takes c*starting of it on the left;
        // e.g. spacing 30 with 3 spans gives gap 20 and starting 10, so the columns get (0,20),
        // (10,10) and (20,0), and neighbouring insets add up to 30.
        int gap = (spanCount - 1) * spacing / spanCount;
        int starting = spacing - gap;
        int left = position % spanCount * starting;

        outRect.set(left, spacing, gap - left, 0);
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Stays -1 for any layout manager that is neither grid type.
        int spanCount = -1;

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        return spanCount;
    }
}
