/*
 * A GridLayoutManager with predictive item animations turned off and with every Exception from the
 * base onLayoutChildren caught inside it, so a layout pass that throws ends without reaching the
 * RecyclerView.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FixedGridLayoutManager extends GridLayoutManager {
    public FixedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FixedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
    /**
     * Returning false keeps RecyclerView from running the extra pre-layout pass that predictive
     * animations need.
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
