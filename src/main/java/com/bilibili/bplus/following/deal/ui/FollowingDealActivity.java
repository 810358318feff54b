package com.bilibili.bplus.following.deal.ui;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The repost square (bilibili://following/repost_deal, bilibili://following/repost_square/:tab):
 * RepostDealFragment's host.
 */
public class FollowingDealActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            RepostDealFragment overview = RepostDealFragment.newInstance();
            // the shown tab, as a pager marks it: the overview loads its counts when shown
            overview.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, overview).commit();
        }
    }

    /** RepostDealFragment's market button: the market tab's page is in no file, so the overview stays. */
    public void switchToMarketTab() {
    }
}
