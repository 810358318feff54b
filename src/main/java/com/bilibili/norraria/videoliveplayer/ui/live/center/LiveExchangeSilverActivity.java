package com.bilibili.norraria.videoliveplayer.ui.live.center;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * Silver seeds exchange (activity://live/exchange-silver, .../operation/silver-seeds).
 */
public class LiveExchangeSilverActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
