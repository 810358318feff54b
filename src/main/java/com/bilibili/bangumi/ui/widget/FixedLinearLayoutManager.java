/*
 * A LinearLayoutManager that keeps the base constructors for context-only, orientation with
 * reverse order, and XML attributes. It reports no support for predictive item animations and
 * catches any Exception that the base onLayoutChildren throws, so a failing layout pass ends
 * quietly.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FixedLinearLayoutManager extends LinearLayoutManager {
    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FixedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * False means RecyclerView skips the pre-layout pass and runs only simple appear and disappear
     * animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
    // exceptions thrown while laying out children are swallowed
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e){
        }
    }
}
