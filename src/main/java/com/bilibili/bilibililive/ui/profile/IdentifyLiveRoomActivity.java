package com.bilibili.bilibililive.ui.profile;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The anchor's identity check for a live room (activity://liveStreaming/live-room-identify, also
 * bilibili://user_center/auth/realname): a plain host so far, its form (LiveIdentifyApi) isn't
 * built.
 */
public class IdentifyLiveRoomActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.live_streaming_identify_title);
    }
}
