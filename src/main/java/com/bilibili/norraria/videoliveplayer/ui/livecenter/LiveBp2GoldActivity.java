package com.bilibili.norraria.videoliveplayer.ui.livecenter;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.norraria.videoliveplayer.ui.live.center.BpToGoldFragment;

import tv.danmaku.bili.R;

/**
 * B-coins to gold seeds (live.bilibili.com/.../operation/bp-exchange-gold-seeds): BpToGoldFragment's host.
 */
public class LiveBp2GoldActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, new BpToGoldFragment()).commit();
        }
    }
}
