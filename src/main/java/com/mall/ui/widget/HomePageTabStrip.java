package com.mall.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import app.R;

/**
 * The mall home's feed tabs (HomeFragmentV2): the tab strip with the home's tab cell, whose title
 * colour the home's theme gives as a colour value.
 */
public class HomePageTabStrip extends PagerSlidingTabStrip {

    public HomePageTabStrip(Context context) {
        this(context, null);
    }

    public HomePageTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabRes(R.layout.mall_home_tab_item);
    }

    /** The tabs' title colour, a colour value. */
    @Override
    public void setTabTextColor(int color) {
        tabTextColor = ColorStateList.valueOf(color);
        notifyDataSetChanged();
    }

    /** Builds the tabs from the titles set. */
    public void populateTabs() {
        notifyDataSetChanged();
    }
}
