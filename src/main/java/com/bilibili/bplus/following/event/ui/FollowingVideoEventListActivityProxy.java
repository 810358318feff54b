package com.bilibili.bplus.following.event.ui;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * An event's video list (bilibili://following/activity_detail/:id):
 * FollowingEventVideoListFragment's host.
 */
public class FollowingVideoEventListActivityProxy extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
