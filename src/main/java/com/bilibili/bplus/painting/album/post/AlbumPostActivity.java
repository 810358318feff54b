package com.bilibili.bplus.painting.album.post;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The creative center (activity://painting/creative_center/): the host of the user's posted albums (PaintingPostFragment).
 */
public class AlbumPostActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, new PaintingPostFragment()).commit();
        }
    }
}
