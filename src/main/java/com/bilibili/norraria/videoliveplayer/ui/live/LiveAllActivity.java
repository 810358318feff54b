package com.bilibili.norraria.videoliveplayer.ui.live;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * All live rooms (activity://live/all, live.bilibili.com/app/all-live): AllLiveFragment's host.
 */
public class LiveAllActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
