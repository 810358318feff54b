package com.bilibili.bplus.clipvideo.ui.draft;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.AppResources7;

/** activity://clip/draft-box: the clip drafts (DraftListFragment) under a toolbar. */
public class DraftBoxActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources7.LayoutIds.bili_app_clip_top_list_activity);
        initToolbar();
        showBackButton();
        setTitle(AppResources7.StringIds.draft_box);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources7.ViewIds.content_layout, DraftListFragment.newInstance())
                    .commit();
        }
    }
}
