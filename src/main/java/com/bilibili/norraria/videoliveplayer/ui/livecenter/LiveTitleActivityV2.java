package com.bilibili.norraria.videoliveplayer.ui.livecenter;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The title library (.../wearing-center/library; extra title_id): LiveTitleFragment's host.
 */
public class LiveTitleActivityV2 extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
