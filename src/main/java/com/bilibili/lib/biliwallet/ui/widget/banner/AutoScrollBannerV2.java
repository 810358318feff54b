/*
 * A BaseBanner that treats the child added at index 1 as its page indicator. It keeps that view
 * and its FrameLayout params so that callers can move or hide it later. It also passes a page
 * transformer and a gesture on/off flag through to the pager.
 */
package com.bilibili.lib.biliwallet.ui.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.AppResources19;

public class AutoScrollBannerV2 extends BaseBanner {

    private FrameLayout.LayoutParams indicatorParams;
    private View indicatorView;
    private Context context;

    public AutoScrollBannerV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public AutoScrollBannerV2(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AutoScrollBannerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources19.styleable.AutoScrollBanner);
        a.recycle();
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params,
                                      boolean preventRequestLayout) {
        // Only an add at index 1 is captured. A later add at that index replaces the view. Its
        // params replace the stored ones only if they are FrameLayout params, so otherwise the
        // earlier params stay.
        if (1 == index) {
            if (params instanceof FrameLayout.LayoutParams) {
                indicatorParams = (FrameLayout.LayoutParams) params;
            }
            indicatorView = child;
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    /**
     * Returns the params captured when the indicator was added; setIndicatorParams does not update
     * this field.
     */
    public FrameLayout.LayoutParams getIndicatorParams() {
        return indicatorParams;
    }

    /**
     * Both setters do nothing until an indicator child has been added.
     */
    public void setIndicatorParams(FrameLayout.LayoutParams params) {
        if (null != indicatorView) {
            indicatorView.setLayoutParams(params);
        }
    }

    public void setIndicatorVisiable(int visiable) {
        if (null != indicatorView) {
            indicatorView.setVisibility(visiable);
        }
    }

    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        // Passing true makes the pager draw its pages in reverse order while the transformer is
        // applied.
        getPager().setPageTransformer(true, transformer);
    }

    public void setAllowGesture(boolean canAllow) {
        getPager().setScroll(canAllow);
    }

}
