/*
 * Slides a bottom navigation view out of sight while nested content scrolls down, and back when it
 * scrolls up, moving an optional companion view by the same amount. CoordinatorLayout calls
 * onStartNestedScroll, which accepts only vertical scrolls, and then calls onNestedPreScroll for
 * each step. Each dy is compared with the previous one, so an animation starts only when the
 * scroll direction flips. The companion view is supplied through setSyncLiveFABView, and while it
 * is null only the navigation view moves.
 */
package com.bilibili.lib.homepage.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.android.log.BLog;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    @Nullable
    private View syncLiveFabView;
    /**
     * Holds the previous dy and starts at 0, so the first nonzero step in either direction
     * triggers an animation.
     */
    private int lastScrollDy;

    public BottomNavigationBehavior() {
    }

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        // Any FrameLayout sibling counts as a dependency of the navigation view.
        return dependency instanceof FrameLayout;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        BLog.dfmt("BottomNavigationBehavior", "onStartNestedScroll: %s", nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL);
        // Only an exact vertical axis is accepted; a mask that combines horizontal and vertical is
        // not equal to SCROLL_AXIS_VERTICAL, so such scrolls are ignored.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Acts only on a change of direction. After rest, a dy sequence of 5, 3, -2 hides the bar
        // at 5, does nothing at 3 because the last dy was positive, and shows the bar at -2.
        // consumed is never written, so the target still scrolls the full distance.
        if(dy < 0 && lastScrollDy >= 0) {
            showBottomNavigationView(child);
            syncViewShowPosition();
            BLog.dfmt("BottomNavigationBehavior",  "show bottom navigation view");
            BLog.dfmt("BottomNavigationBehavior", "onNestedPreScroll: %s, %s, %s", dx, dy, consumed[1]);
        } else if(dy > 0 && lastScrollDy <= 0) {
            hideBottomNavigationView(child);
            syncViewHidePosition(child);
            BLog.dfmt("BottomNavigationBehavior",  "hide bottom navigation view");
            BLog.dfmt("BottomNavigationBehavior", "onNestedPreScroll: %s, %s, %s", dx, dy, consumed[1]);
        }

        // A zero dy is stored as well, which resets the state so that the next step in either
        // direction animates again.
        lastScrollDy = dy;
    }

    private void hideBottomNavigationView(BottomNavigationView view) {
        // Shifting down by the view's own height places it just below its laid-out position; a
        // translation of 0 restores it.
        view.animate().translationY(view.getHeight());
    }

    private void syncViewHidePosition(BottomNavigationView bottomNavigationView) {
        if(syncLiveFabView != null) {
            syncLiveFabView.animate().translationY(bottomNavigationView.getHeight());
        }
    }

    private void showBottomNavigationView(BottomNavigationView view) {
        view.animate().translationY(0);
    }

    private void syncViewShowPosition() {
        if(syncLiveFabView != null) {
            syncLiveFabView.animate().translationY(0);
        }
    }

    public void setSyncLiveFABView(View syncLiveFabView) {
        this.syncLiveFabView = syncLiveFabView;
    }
}
