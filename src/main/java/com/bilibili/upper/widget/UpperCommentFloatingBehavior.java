/*
 * Coordinator behavior that slides a floating action button away while content scrolls down and
 * back while it scrolls up. onNestedScroll picks the direction from the consumed vertical
 * distance. animateOut moves the button down by its height plus bottom margin and makes it
 * invisible at the end, while animateIn makes it visible and moves it back to zero. The
 * isAnimating flag, set by the hide animation's listener, keeps a hide from restarting while one
 * is running.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import app.player.ShakeInterpolator;

public class UpperCommentFloatingBehavior extends FloatingActionButton.Behavior {

    public static final Interpolator ANIMATION_INTERPOLATOR = new ShakeInterpolator();

    private boolean isAnimating = false;

    /**
     * The (Context, AttributeSet) constructor lets the behavior be named in layout XML, where
     * CoordinatorLayout creates it reflectively.
     */
    public UpperCommentFloatingBehavior(Context context, AttributeSet attributeSet) {
    }

    /**
     * Accepts every purely vertical nested scroll so that onNestedScroll gets called; other axes
     * fall back to the default.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes) {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }


    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The button stays visible during a hide, so scrolling up in the middle of one does
        // nothing until it ends and the button turns invisible.
        if (dyConsumed > 0 && !isAnimating && child.getVisibility() == View.VISIBLE) {
            animateOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            animateIn(child);
        }
    }

    private void animateOut(FloatingActionButton button) {
        // E.g. a 56px button with a 16px bottom margin moves 72px down, fully below its resting
        // place.
        ViewCompat.animate(button).translationY(button.getHeight() + getMarginBottom(button)).setInterpolator(ANIMATION_INTERPOLATOR).withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                isAnimating = true;
            }

            @Override
            public void onAnimationCancel(View view) {
                isAnimating = false;
            }

            @Override
            public void onAnimationEnd(View view) {
                isAnimating = false;
                view.setVisibility(View.INVISIBLE);
            }
        }).start();
    }


    private void animateIn(FloatingActionButton button) {
        button.setVisibility(View.VISIBLE);
        // Clearing the listener keeps the hide listener from making the button invisible when this
        // show animation ends.
        ViewCompat.animate(button).translationY(0).setInterpolator(ANIMATION_INTERPOLATOR).withLayer().setListener(null).start();
    }

    /**
     * Returns zero when the layout params carry no margins.
     */
    private int getMarginBottom(View v) {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }
}
