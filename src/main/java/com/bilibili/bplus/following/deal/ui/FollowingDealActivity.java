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
    }
}
