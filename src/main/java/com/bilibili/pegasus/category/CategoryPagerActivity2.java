/*
 * Sets up a paged category screen: onCreate sets the layout, lifts the app bar with the elevation
 * dimension, finds the tab strip and pager, calls the empty setupPager hook, and then gives the
 * toolbar a scroll interpolator.
 */
package com.bilibili.pegasus.category;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import app.player.AppBarScrollInterpolator;
import app.player.AppResources4;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class CategoryPagerActivity2 extends SearchableActivity {

    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    /** The bar over the pager (toolbar and tabs); the region pages place their panels under it. */
    protected AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources4.LayoutIds.bili_app_activity_category_pager_base);
        appBarLayout = (AppBarLayout) findViewById(AppResources4.IdRes2.app_bar);
        ViewCompat.setElevation(appBarLayout, getResources().getDimensionPixelSize(AppResources4.DimenIds.elevation));
        tabStrip = (PagerSlidingTabStrip) findViewById(AppResources4.IdRes2.tabs);
        viewPager = (ViewPager) findViewById(AppResources4.IdRes2.pager);
        // Runs inside onCreate, after tabStrip, viewPager and appBarLayout are assigned, so an
        // override can use them.
        setupPager();
        setupAppBarBehavior();
    }

    /** Fills the pager; the base screen leaves it empty for a subclass to fill after onCreate. */
    protected void setupPager() {
    }

    private void setupAppBarBehavior() {
        Toolbar toolbar = getToolbar();
        // Only a toolbar whose layout params belong to AppBarLayout, that is one placed directly
        // in the app bar, gets the interpolator; requestLayout applies it.
        if (toolbar.getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollInterpolator(new AppBarScrollInterpolator());
            toolbar.requestLayout();
        }
    }
}
