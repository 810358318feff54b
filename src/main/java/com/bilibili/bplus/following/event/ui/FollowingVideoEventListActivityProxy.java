package com.bilibili.bplus.following.event.ui;

import android.os.Bundle;

import com.bilibili.bplus.following.event.viewmodel.FollowingEventVideoListViewModel;
import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.FollowingEventVideoListFragment;
import tv.danmaku.bili.R;

/**
 * An event's video list (bilibili://following/activity_detail/:id):
 * FollowingEventVideoListFragment's host. It loads the event's page config (its sort tabs); the
 * fragment then loads the first tab's videos.
 */
public class FollowingVideoEventListActivityProxy extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, new FollowingEventVideoListFragment())
                    .commitNow();
            FollowingEventVideoListViewModel viewModel = FollowingEventVideoListViewModel.getViewModel(this);
            if (viewModel != null) {
                Object id = getIntent().getExtras() != null ? getIntent().getExtras().get("id") : null;
                try {
                    viewModel.loadSortList(id != null ? Long.parseLong(id.toString()) : 0L);
                } catch (NumberFormatException e) {
                    viewModel.loadSortList(0L);
                }
            }
        }
    }
}
