package com.bilibili.bangumi.ui.page.entrance;

import android.os.Bundle;

import app.player.ResourceIds2;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * The cinema home as a page of its own (bilibili://pgc/cinema/).
 */
public class BangumiCinemaPagerActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
