package com.mall.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import tv.danmaku.bili.widget.Banner;

/**
 * The mall's banner: pages that turn by themselves every given interval, with a row of dots over
 * them (one a page, the shown page's dot filled) whose place the caller may change.
 */
public class AutoScrollBanner extends Banner {

    private final LinearLayout indicator;
    private OnBannerSlideListener slideListener;
    private List<? extends BannerItem> items;
    private int current;
    private int interval;

    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1) {
                setCurrentItem((current + 1) % getCount());
                postDelayed(this, interval);
            }
        }
    };

    public AutoScrollBanner(Context context) {
        this(context, null);
    }

    public AutoScrollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(indicator, params);
        super.setOnBannerSlideListener(item -> {
            current = items == null ? 0 : Math.max(0, items.indexOf(item));
            showCurrent();
            if (slideListener != null) {
                slideListener.onSlideTo(item);
            }
        });
    }

    @Override
    public void setOnBannerSlideListener(OnBannerSlideListener listener) {
        slideListener = listener;
    }

    @Override
    public void setBannerItems(List<? extends BannerItem> bannerItems) {
        items = bannerItems;
        indicator.removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; bannerItems != null && i < bannerItems.size(); i++) {
            LinearLayout.LayoutParams dot = new LinearLayout.LayoutParams(size, size);
            dot.setMargins(size / 2, size, size / 2, size);
            indicator.addView(new View(getContext()), dot);
        }
        // a single page needs no dots
        indicator.setVisibility(bannerItems != null && bannerItems.size() > 1 ? VISIBLE : GONE);
        super.setBannerItems(bannerItems);
    }

    public FrameLayout.LayoutParams getIndicatorParams() {
        return (FrameLayout.LayoutParams) indicator.getLayoutParams();
    }

    public void setIndicatorParams(FrameLayout.LayoutParams params) {
        indicator.setLayoutParams(params);
    }

    /** Turns to the next page every intervalMillis, from the first again after the last. */
    public void startAutoScroll(int intervalMillis) {
        interval = intervalMillis;
        removeCallbacks(scroll);
        postDelayed(scroll, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (interval > 0) {
            removeCallbacks(scroll);
            postDelayed(scroll, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scroll);
        super.onDetachedFromWindow();
    }

    private void showCurrent() {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }
}
