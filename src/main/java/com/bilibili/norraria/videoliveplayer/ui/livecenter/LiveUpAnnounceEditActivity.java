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
        // a recreated host gets its page back from the fragment manager; the page reads the
        // room (extra_room_id) from the intent's extras
        if (savedInstanceState == null) {
            LiveUpAnnounceEditFragment page = new LiveUpAnnounceEditFragment();
            Bundle extras = getIntent().getExtras();
            page.setArguments(extras == null ? new Bundle() : extras);
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, page).commit();
        }
    }
}
