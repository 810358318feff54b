package com.bilibili.norraria.videoliveplayer.ui.live;

import android.os.Bundle;

import com.bilibili.bililive.videoliveplayer.ui.live.alllive.AllLiveFragment;
import com.bilibili.bililive.videoliveplayer.ui.live.area.LiveOrderV2;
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
        // a recreated host gets its page back from the fragment manager
        if (savedInstanceState == null) {
            AllLiveFragment page = AllLiveFragment.newInstance(LiveOrderV2.HOT);
            // shown at once: the page loads when it is visible
            page.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, page).commit();
        }
    }
}
