package com.bilibili.bangumi.ui.page.detail;

import android.os.Bundle;

import app.player.ResourceIds2;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * A season's page (bilibili://bangumi/season, bilibili://pgc/season): the season under
 * "season_id", or an episode under "epid".
 */
public class BangumiDetailActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
