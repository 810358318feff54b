/*
 * Search activity that lays out a tab strip over a ViewPager and exposes both through public
 * fields for subclasses to fill. onCreate sets the layout, raises the app bar by 4dp, then sets up
 * the action bar and the toolbar's scroll interpolator.
 */
package com.bilibili.column.ui.base;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import app.player.ColumnResources;
import app.player.ShakeInterpolator;

import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.search.BaseSearchActivity;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class CategoryPagerActivity2 extends BaseSearchActivity {

    public PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ColumnResources.layout.bili_column_activity_category_pager_base);
        // 4dp is converted to pixels so the elevation scales with screen density.
        int action_bar_elevation = ColumnUtils.dpToPx(getApplicationContext(),4);
        ViewCompat.setElevation(findViewById(ColumnResources.id.app_bar), action_bar_elevation);
        tabStrip = findViewById(ColumnResources.id.tabs);
        viewPager = findViewById(ColumnResources.id.pager);
        initActionBar();
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = getToolbar();
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        // The scroll interpolator only exists for toolbars inside an AppBarLayout; requestLayout
        // makes the new params take effect.
        if (lp instanceof AppBarLayout.LayoutParams) {
            ((AppBarLayout.LayoutParams) lp).setScrollInterpolator(new ShakeInterpolator());
            toolbar.requestLayout();
        }
    }
}
