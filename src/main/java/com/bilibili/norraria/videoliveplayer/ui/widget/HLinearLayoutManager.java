/*
 * Horizontal, non-reversed LinearLayoutManager whose smooth scrolling stops with the target item
 * aligned to the start edge. Other layout behavior is inherited unchanged.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HLinearLayoutManager extends LinearLayoutManager {

    public HLinearLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * The XML constructor ignores its attributes and style arguments, so the orientation is always
     * horizontal.
     */
    public HLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        this(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                              int position) {
        // The scroller gets a new target position each call. It asks this layout manager for the
        // direction toward the target, and its snap preference decides where the item ends up.
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;// 对齐到起始位置
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return HLinearLayoutManager.this.computeScrollVectorForPosition(
                        targetPosition);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
