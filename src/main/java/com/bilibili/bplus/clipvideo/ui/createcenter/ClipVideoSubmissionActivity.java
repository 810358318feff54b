package com.bilibili.bplus.clipvideo.ui.createcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bilibili.bplus.clipvideo.ui.draft.DraftListFragment;
import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.AppResources7;
import app.player.ClipContributeFragment;
import app.player.CodeProvider;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

/**
 * The clip creative centre (activity://clip/creative_center): the user's submissions and the
 * drafts, as tabs titled by each page's code.
 */
public class ClipVideoSubmissionActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources7.LayoutIds.bili_app_activity_clip_submission);
        initToolbar();
        showBackButton();
        setTitle(AppResources7.StringIds.clip_creative_center);
        final Fragment[] pages = {ClipContributeFragment.newInstance(), DraftListFragment.newInstance()};
        ViewPager pager = (ViewPager) findViewById(AppResources7.ViewIds.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(((CodeProvider) pages[position]).getCode());
            }
        });
        ((PagerSlidingTabStrip) findViewById(AppResources7.ViewIds.tabs)).setViewPager(pager);
    }
}
