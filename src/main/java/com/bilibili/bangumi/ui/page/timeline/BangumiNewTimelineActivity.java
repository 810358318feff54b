package com.bilibili.bangumi.ui.page.timeline;

import android.os.Bundle;

import app.player.ResourceIds2;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * The release timeline (activity://bangumi/newtimeline/): timeline_mode and timeline_filter_type
 * pick what it shows.
 */
public class BangumiNewTimelineActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
