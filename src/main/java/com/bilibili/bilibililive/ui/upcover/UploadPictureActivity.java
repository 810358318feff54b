package com.bilibili.bilibililive.ui.upcover;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The live room's cover upload (activity://liveStreaming/live-upload-pic): a plain host so far,
 * its picker and upload (LiveStreamApi.fetchRoomCover, updateProfileCover) aren't built.
 */
public class UploadPictureActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.live_streaming_upload_cover_title);
    }
}
