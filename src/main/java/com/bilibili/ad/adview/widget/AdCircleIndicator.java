/*
 * Draws a centered horizontal row of small rounded dots, one per page of an AdViewPager's adapter,
 * and enlarges and recolors the dot for the pager's current page. setViewPager registers this view
 * as the pager's page-change listener, takes the adapter and builds the row. After that only
 * onPageSelected changes the row: it resets every dot to the unselected look and then marks the
 * new position. The two drawables are shared by all dots, so setSelectedColor and
 * setUnSelectedColor must run before setViewPager, or their effect waits for the next page change.
 * The row is rebuilt only inside setViewPager, using the page count read at that moment.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.player.DimensionUtils3;

import java.util.ArrayList;
import java.util.List;

public class AdCircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private AdViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * Kept in the same order as the child views, so index i is the dot for page i; onPageSelected
     * and populateIndicators index into it by page position.
     */
    private final List<View> indicators = new ArrayList<>();
    private Drawable selectedDrawable, unselectedDrawable;

    public AdCircleIndicator(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        init();
    }

    public AdCircleIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns 0 before setViewPager or when the pager had no adapter, which makes
     * populateIndicators build no dots.
     */
    public int getIndicatorCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // All dots are reset first because the previously selected index is not stored; the
        // position must be below the count read when the dots were built, otherwise indicators.get
        // throws IndexOutOfBoundsException.
        resetIndicators();
        setSelectedStatus(indicators.get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        initSelectedDrawable();
        initUnSelectedDrawable();
    }


    // 初始化一些 drawable
    private void initUnSelectedDrawable() {
        // A 2dp corner radius on a 4dp square dot is half its side, so the rectangle renders as a
        // circle; the selected 6dp dot uses 3dp for the same reason.
        int radius = DimensionUtils3.dpToPxWithContext(getContext(), 2);
        GradientDrawable unselected = new GradientDrawable();
        unselected.setCornerRadius(radius);
        unselected.setShape(GradientDrawable.RECTANGLE);
        // ARGB with alpha 0x4D, that is 77 of 255 or about 30% opaque white, against fully opaque
        // white for the selected dot.
        unselected.setColor(Color.parseColor("#4DFFFFFF"));

        unselectedDrawable = unselected;
    }

    private void initSelectedDrawable() {
        int radius = DimensionUtils3.dpToPxWithContext(getContext(), 3);
        GradientDrawable selected = new GradientDrawable();
        selected.setCornerRadius(radius);
        selected.setShape(GradientDrawable.RECTANGLE);
        selected.setColor(Color.parseColor("#FFFFFF"));

        selectedDrawable = selected;
    }

    /**
     * Only the field is replaced; dots already showing the old drawable keep it until
     * setSelectedStatus runs again on a page change.
     */
    public void setSelectedColor(int color) {
        int radius = DimensionUtils3.dpToPxWithContext(getContext(), 3);
        GradientDrawable selected = new GradientDrawable();
        selected.setCornerRadius(radius);
        selected.setShape(GradientDrawable.RECTANGLE);
        selected.setColor(color);
        selectedDrawable = selected;
    }

    public void setUnSelectedColor(int color) {
        // Uses the same 2dp radius as initUnSelectedDrawable, so a recolored dot keeps the 4dp
        // circle shape.
        int radius = DimensionUtils3.dpToPxWithContext(getContext(), 2);
        GradientDrawable unselected = new GradientDrawable();
        unselected.setCornerRadius(radius);
        unselected.setShape(GradientDrawable.RECTANGLE);
        unselected.setColor(color);
        unselectedDrawable = unselected;
    }


    /**
     * The pager's adapter must already be set, since it is read only here; with no adapter the
     * listener is still added but no dots are created. viewPager must be non-null.
     */
    public void setViewPager(AdViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        this.adapter = viewPager.getAdapter();
        if (adapter != null) {
            populateIndicators();
        }
    }

    private void setSelectedStatus(View view) {
        // The selected dot is 6x6dp while unselected ones are 4x4dp; the horizontal margin stays
        // 4dp either way, so selecting a dot widens its slot in the row by 2dp.
        int width = DimensionUtils3.dpToPxWithContext(getContext(), 6);
        int height = DimensionUtils3.dpToPxWithContext(getContext(), 6);
        int margin = DimensionUtils3.dpToPxWithContext(getContext(), 4);
        LayoutParams lp = new LayoutParams(width, height);
        lp.setMargins(margin, 0, margin, 0);
        view.setLayoutParams(lp);
        // setBackground exists only from API 16 (Jelly Bean); older versions use
        // setBackgroundDrawable with the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(selectedDrawable);
        } else {
            view.setBackgroundDrawable(selectedDrawable);
        }
    }

    private void setUnSelectedStatus(View view) {
        int width = DimensionUtils3.dpToPxWithContext(getContext(), 4);
        int height = DimensionUtils3.dpToPxWithContext(getContext(), 4);
        int margin = DimensionUtils3.dpToPxWithContext(getContext(), 4);
        LayoutParams lp = new LayoutParams(width, height);
        lp.setMargins(margin, 0, margin, 0);
        view.setLayoutParams(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(unselectedDrawable);
        } else {
            view.setBackgroundDrawable(unselectedDrawable);
        }
    }


    // 初始化 indicators
    private void populateIndicators() {
        // Clearing both the children and the list keeps them in step, so repeated setViewPager
        // calls do not stack duplicate dots.
        removeAllViews();
        indicators.clear();
        int count = getIndicatorCount();
        // Every dot starts at the unselected 4dp size; the current page's dot is enlarged
        // afterwards.
        int width = DimensionUtils3.dpToPxWithContext(getContext(), 4);
        int height = DimensionUtils3.dpToPxWithContext(getContext(), 4);
        int margin = DimensionUtils3.dpToPxWithContext(getContext(), 4);
        for (int i = 0; i < count; i++) {
            View indicator = new View(getContext());
            LayoutParams lp = new LayoutParams(width, height);
            lp.setMargins(margin, 0, margin, 0);
            indicator.setLayoutParams(lp);
            indicator.setLayoutParams(lp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indicator.setBackground(unselectedDrawable);
            } else {
                indicator.setBackgroundDrawable(unselectedDrawable);
            }
            addView(indicator);
            indicators.add(indicator);
        }

        // The pager's current item is marked selected.
        if (!indicators.isEmpty()) {
            // Relies on the pager's current item being below the adapter count; for example,
            // current item 2 with 3 pages marks the third dot.
            setSelectedStatus(indicators.get(viewPager.getCurrentItem()));
        }
    }


    private void resetIndicators() {
        // Each call gives every dot new LayoutParams, which requests a relayout of the whole row.
        for (int i = 0; i < indicators.size(); i++) {
            setUnSelectedStatus(indicators.get(i));
        }
    }
}
