package com.bilibili.norraria.videoliveplayer.ui.livecenter;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The live center's single pages (live.bilibili.com/app/myfollow, .../my-info/award, .../operation/room-set, .../wearing-center/my-medal, ...): the host of the page that the route's path names.
 */
public class LiveCenterRouterSingleFragmentActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
