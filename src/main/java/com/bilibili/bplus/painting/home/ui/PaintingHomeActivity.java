package com.bilibili.bplus.painting.home.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.player.PaintingListFragment;
import app.player.PaintingPagerAdapter;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The picture area's home (activity://painting/home/): a tab for each of the area's categories
 * (biz 1 drawings, 2 cosplay, 3 daily, as the publish page maps them), each the category's day
 * rank list (PaintingListFragment), loaded when its tab is shown.
 */
public class PaintingHomeActivity extends BaseToolbarActivity {
    private static final Object[][] CATEGORIES = {
            {1, "draw", R.string.painting_category_draw},
            {2, "cos", R.string.painting_category_cos},
            {3, "daily", R.string.painting_category_daily},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();

        PaintingPagerAdapter adapter = new PaintingPagerAdapter(getSupportFragmentManager());
        for (Object[] category : CATEGORIES) {
            // request type 1: the day's ranking
            adapter.addPage(PaintingListFragment.newInstance((Integer) category[0], (String) category[1], 1),
                    getString((Integer) category[2]));
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.pager);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        page.addView(tabs);
        page.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ((FrameLayout) findViewById(R.id.content_layout)).addView(page);
    }
}
