package com.bilibili.bplus.following.lightBrowser.ui;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The light browser (activity://following/light_browser): a dynamic's pictures or video shown
 * full screen, BaseLightBrowserFragment's host.
 */
public class LightBrowserActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
