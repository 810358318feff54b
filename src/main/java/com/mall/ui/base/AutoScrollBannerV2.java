package com.mall.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The mall home's banners (the home's header and its IP cards): BannerLayout's pages turning by
 * themselves every interval (after the last, the first again), each turn taking scrollDuration,
 * with a row of dots (the page shown filled) that the caller may hide.
 */
public class AutoScrollBannerV2 extends BannerLayout {

    private final LinearLayout indicator;
    private int interval = 3000;
    private int scrollDuration;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1) {
                turnTo((getCurrent() + 1) % getCount());
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollBannerV2(Context context) {
        this(context, null);
    }

    public AutoScrollBannerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** A View visibility constant for the dots. */
    public void setIndicatorVisiable(int visibility) {
        indicator.setVisibility(visibility);
    }

    public void setAutoScrollInterval(int intervalMillis) {
        interval = intervalMillis;
    }

    /** How long one page turn takes; 0 for the pager's own. */
    public void setScrollDuration(int durationMillis) {
        scrollDuration = durationMillis;
    }

    public void startAutoScroll(int intervalMillis) {
        interval = intervalMillis;
        startAutoScroll();
    }

    public void startAutoScroll() {
        removeCallbacks(next);
        postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }

    /** Turns the pages again after a stop, at the interval set before. */
    public void resumeAutoScroll() {
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private void turnTo(int position) {
        if (scrollDuration <= 0 || position < getCurrent() || !getPager().beginFakeDrag()) {
            getPager().setCurrentItem(position, true);
            return;
        }
        // a drag of the page's width over scrollDuration
        final int width = getPager().getWidth();
        ValueAnimator drag = ValueAnimator.ofInt(0, width);
        drag.setDuration(scrollDuration);
        final int[] last = {0};
        drag.addUpdateListener(a -> {
            int value = (int) a.getAnimatedValue();
            if (getPager().isFakeDragging()) {
                getPager().fakeDragBy(last[0] - value);
            }
            last[0] = value;
        });
        drag.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getPager().isFakeDragging()) {
                    getPager().endFakeDrag();
                }
            }
        });
        drag.start();
    }

    @Override
    protected void onPageShown(int position) {
        if (indicator == null) {
            return;
        }
        if (indicator.getChildCount() != getCount()) {
            indicator.removeAllViews();
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < getCount(); i++) {
                LinearLayout.LayoutParams dot = new LinearLayout.LayoutParams(size, size);
                dot.setMargins(size / 2, size, size / 2, size);
                indicator.addView(new View(getContext()), dot);
            }
        }
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }
}
