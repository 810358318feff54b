/*
 * A FrameLayout that registers as a nested scrolling parent only to watch its RecyclerView child,
 * sliding an operate bar up out of view as the list scrolls down and back down as it scrolls up.
 * onFinishInflate finds both children and pads the list's top so its content starts below the bar.
 * onStartNestedScroll attaches a scroll listener that adds up dy and calls animateOperateBar each
 * time the sum passes half the bar's height, and onStopNestedScroll removes it. The remaining
 * nested scroll callbacks go to NestedScrollingParentHelper below Lollipop and to FrameLayout
 * otherwise.
 */
package com.bilibili.music.app.base.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import resources.AppResources;

import app.player.DensityUtils;

public class MusicContributeContainer extends FrameLayout implements NestedScrollingParent {

    private View operateBar;
    private View nestedScrollTarget;
    private NestedScrollingParentHelper parentHelper;
    private RecyclerView recyclerView;
    /**
     * Last translation requested for the bar, either 0 or minus its height; animateOperateBar
     * compares against it to skip repeats.
     */
    private int translationY;
    /**
     * Signed sum of dy since the last toggle; positive means scrolled down.
     */
    private int scrollDistance;
    private ViewPropertyAnimator translateAnimator;

    public MusicContributeContainer(Context context) {
        super(context, null);
    }

    public MusicContributeContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MusicContributeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        operateBar = findViewById(AppResources.Id.operate_bar);
        recyclerView = (RecyclerView) findViewById(AppResources.Id.recyclerview);
        // For example, at a density of 2 this is 80px, plus the bar's top margin as the list's top
        // padding. The cast needs the bar's params to be MarginLayoutParams, which
        // FrameLayout.LayoutParams is.
        int child_bottom_height = DensityUtils.dpToPx(getContext(), 40.0F);
        ViewGroup.MarginLayoutParams operateBarMlp = (ViewGroup.MarginLayoutParams) operateBar.getLayoutParams();
        recyclerView.setPadding(recyclerView.getPaddingLeft(), child_bottom_height + operateBarMlp.topMargin, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        // Lets items draw into the padded area under the bar once scrolled, instead of being cut
        // off at the padding edge.
        recyclerView.setClipToPadding(false);
    }

    private void animateOperateBar(int translation) {
        // Repeat requests for the same translation return early, so a running animation isn't
        // restarted.
        if (operateBar != null && translationY != translation) {
            translationY = translation;
            // Cancels a running animation so two animators don't move the bar at once.
            if (translateAnimator != null) {
                translateAnimator.cancel();
            }
            translateAnimator = operateBar.animate()
                    .setDuration(250)
                    .setInterpolator(new AccelerateInterpolator())
                    .translationY(translation);
            translateAnimator.start();
        }
    }

    // hides the operate bar after scrolling down half its height, shows it again after scrolling up as far
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With a bar height of 120 the threshold is 60: dy of 30 then 40 gives 70, the bar
            // moves to -120 and the sum resets; scrolling back needs a total below -60 to bring it
            // to 0. Movement in the opposite direction subtracts from the sum before a toggle.
            final int operateBarHeight = operateBar.getMeasuredHeight();
            final int greedHeightThreshold = operateBarHeight / 2;
            scrollDistance += dy;
            if (scrollDistance > greedHeightThreshold) {
                animateOperateBar(-operateBarHeight);
                scrollDistance = 0;
            } else if (scrollDistance < -greedHeightThreshold) {
                animateOperateBar(0);
                scrollDistance = 0;
            }
        }
    };

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // A new target resets the bar to fully shown and clears both counters.
        if (nestedScrollTarget != target) {
            nestedScrollTarget = target;
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            if (operateBar != null) {
                operateBar.setTranslationY(0);
            }
            translationY = 0;
            scrollDistance = 0;
        }
        if (recyclerView != null) {
            // Removing first keeps the listener from being registered twice when nested scrolls
            // start again on the same target.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
        // only watches the scrolling, never takes part in it
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        // FrameLayout only has these nested scrolling methods from Lollipop on, so below it the
        // helper records the accepted axes.
        if (isBelowLollipop()) {
            getParentHelper().onNestedScrollAccepted(child, target, axes);
        } else {
            super.onNestedScrollAccepted(child, target, axes);
        }
    }

    @Override
    public void onStopNestedScroll(View child) {
        if (isBelowLollipop()) {
            getParentHelper().onStopNestedScroll(child);
        } else {
            super.onStopNestedScroll(child);
        }
        // The scroll listener only runs between a start and a stop, so list scrolls outside a
        // nested scroll don't move the bar.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (!isBelowLollipop()) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (!isBelowLollipop()) {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Below Lollipop the fling is always reported as not consumed.
        return isBelowLollipop() ? false : super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return isBelowLollipop() ? false : super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public int getNestedScrollAxes() {
        return isBelowLollipop() ? getParentHelper().getNestedScrollAxes() : super.getNestedScrollAxes();
    }

    /**
     * Created lazily because only the pre-Lollipop paths use it.
     */
    private NestedScrollingParentHelper getParentHelper() {
        if (parentHelper == null) {
            parentHelper = new NestedScrollingParentHelper(this);
        }
        return parentHelper;
    }

    private static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
