/*
 * A horizontal, non-reversed LinearLayoutManager whose smoothScrollToPosition scrolls until the
 * target item's start edge lines up with the start of the list.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 水平方向的 LinearLayoutManager，自定义 smoothScrollToPosition 的滚动方式
 */
public class HLinearLayoutManager extends LinearLayoutManager {

    public HLinearLayoutManager(Context context) {
        super(context, RecyclerView.HORIZONTAL, false);
    }

    /**
     * The XML attributes and style arguments are ignored, so an instance declared in a layout is
     * also horizontal and not reversed.
     */
    public HLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context);
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        // SNAP_TO_START aligns the target's start edge with the RecyclerView's start, and the
        // scroll direction comes from this manager's own computeScrollVectorForPosition.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return HLinearLayoutManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
