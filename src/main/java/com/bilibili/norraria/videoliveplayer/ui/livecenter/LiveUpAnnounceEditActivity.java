package com.bilibili.norraria.videoliveplayer.ui.livecenter;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The anchor's announcement editor (activity://live/live-announce-edit): LiveUpAnnounceEditFragment's host.
 */
public class LiveUpAnnounceEditActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
