package com.bilibili.bangumi.ui.page.review;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import app.player.ResourceIds2;
import app.player.TabPagerAdapter;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

/**
 * The editors' picks of the reviews (activity://bangumi/review/recommend, the review index's "more"):
 * their long reviews and their topics, a tab each (ReviewListFragment2 of type 1 and 2), both told the
 * page's FROM.
 */
public class ReviewEditorRecommendActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_category_pager_base);
        initToolbar();
        showBackButton();
        setTitle(ResourceIds2.Strings.bangumi_review_index_editor_recommend);
        TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        adapter.addTab(tab(1, ResourceIds2.Strings.bangumi_review_tab_long));
        adapter.addTab(tab(2, ResourceIds2.Strings.bangumi_review_tab_topic));
        ViewPager pager = (ViewPager) findViewById(ResourceIds2.Id.pager);
        pager.setAdapter(adapter);
        ((PagerSlidingTabStrip) findViewById(ResourceIds2.Id.tabs)).setViewPager(pager);
    }

    private TabPagerAdapter.Tab tab(final int type, final int title) {
        final ReviewListFragment2 list = ReviewListFragment2.newInstance(type);
        list.getArguments().putInt("FROM", getIntent().getIntExtra("FROM", 0));
        return new TabPagerAdapter.Tab() {
            @Override
            public long getTabId() {
                return type;
            }

            @Override
            public CharSequence getTitle(Context context) {
                return context.getString(title);
            }

            @Override
            public TabPagerAdapter.FragmentFactory getFragmentFactory() {
                return list;
            }
        };
    }
}
