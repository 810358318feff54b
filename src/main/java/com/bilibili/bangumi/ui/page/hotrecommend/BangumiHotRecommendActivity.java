package com.bilibili.bangumi.ui.page.hotrecommend;

import android.os.Bundle;

import app.player.ResourceIds2;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * The hot recommendations page (bilibili://pgc/hot-recommend).
 */
public class BangumiHotRecommendActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
