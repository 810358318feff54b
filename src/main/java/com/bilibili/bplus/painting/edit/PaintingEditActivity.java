package com.bilibili.bplus.painting.edit;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The picture publisher (activity://painting/editor/, opened by PaintingPermissionCheckActivity):
 * PaintingPublishPresenter's view.
 */
public class PaintingEditActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
