package com.mall.ui.base;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The IP card's banner turn: the page shown full size, its neighbours smaller and fainter as they
 * leave (down to MIN_SCALE at a page's width away).
 */
public class CardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.5f * distance);
    }
}
