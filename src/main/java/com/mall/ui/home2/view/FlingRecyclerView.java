package com.mall.ui.home2.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The feed list of a mall home tab (HomeSubFragment's layout): a RecyclerView that the home stops
 * (stopNestedScroll) when its tab is hidden.
 */
public class FlingRecyclerView extends RecyclerView {

    public FlingRecyclerView(Context context) {
        super(context);
    }

    public FlingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
