/*
 * Extends AppBarLayout's behaviour to ignore nested scroll events after a touch lands during a
 * non-touch (fling) scroll. onNestedPreScroll records a TYPE_NON_TOUCH scroll,
 * onInterceptTouchEvent turns that record into blockScroll on the next touch, and both
 * nested-scroll callbacks skip the superclass while blocked. onStopNestedScroll clears both flags.
 * preScroll lets callers push a vertical offset through the normal pre-scroll path as a touch
 * scroll.
 */
package com.bilibili.biligame.ui.gamedetail.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BounceAppBarBehavior extends AppBarLayout.Behavior {

    private boolean nonTouchScrolling;
    private boolean blockScroll;

    public BounceAppBarBehavior() {
        super();
    }

    public BounceAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Cleared on every intercept, so blocking lasts only while the fling flag is still set.
        blockScroll = false;

        // A touch during a fling blocks nested scrolling until the scroll stops
        if (nonTouchScrolling) {
            blockScroll = true;
        }

        return super.onInterceptTouchEvent(parent, child, ev);
    }

    /**
     * Goes straight to the superclass, so it is not affected by blockScroll. It passes dx 0 and a
     * throwaway consumed array, so the caller never learns how much was consumed.
     */
    public void preScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dy) {
        super.onNestedPreScroll(coordinatorLayout, child, target, 0, dy, new int[]{0, 0}, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nonTouchScrolling = true;
        }
        if (!blockScroll) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (!blockScroll) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);

        nonTouchScrolling = false;
        blockScroll = false;
    }
}
