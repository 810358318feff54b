/*
 * Adjusts nested flings that reach an AppBarLayout. onNestedPreScroll records whether the last
 * pre-scroll moved down, and onNestedFling forces the sign of velocityY to agree with it. For an
 * upward fling, it finds a RecyclerView, using the target or the first one nested inside it. It
 * then marks the fling consumed only when the list's first attached child is past adapter position
 * 3. The adjusted velocity and consumed flag are passed to the base behavior.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Written by onNestedPreScroll and read by onNestedFling, so it holds the direction of the
     * most recent pre-scroll before a fling.
     */
    private boolean scrollingDown = false;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                 float velocityX, float velocityY, boolean consumed) {
        // Align the fling direction with the last nested pre-scroll direction
        if ((velocityY > 0 && !scrollingDown) || ((velocityY < 0) && scrollingDown)) {
            // Example: a fling with velocityY +1200 after a pre-scroll with dy -5 becomes -1200,
            // an upward fling.
            velocityY *= -1;
        }
        boolean isUp = velocityY < 0;
        if (!(target instanceof RecyclerView) && isUp) {
            RecyclerView recyclerView = findRecycler((ViewGroup) target);
            if (recyclerView != null) {
                target = recyclerView;
            }
        }
        if (target instanceof RecyclerView && isUp) {
            final RecyclerView recyclerView = (RecyclerView) target;
            // Position of the first attached child; for example, position 5 sets consumed true,
            // while position 2 sets it false.
            final int pos = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            // Treat the fling as consumed unless the list is near its top
            consumed = pos > 3;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        scrollingDown = dy > 0;
    }

    @Nullable
    private RecyclerView findRecycler(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof RecyclerView) {
                return (RecyclerView) view;
            }
            if (view instanceof ViewGroup) {
                RecyclerView found = findRecycler((ViewGroup) view);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
