package com.bilibili.bplus.following.event.ui;

import android.os.Bundle;

import com.bilibili.bplus.following.event.viewmodel.FollowingEventTopicViewModel;
import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.EventTopicFragment;
import tv.danmaku.bili.R;

/**
 * An event topic's landing page (bilibili://following/activity_landing/:topic_id and the
 * blackboard dynamic links): EventTopicFragment's host. It loads the topic's first page through
 * the view model that the fragment shares with it.
 */
public class FollowingEventTopicActivityProxy extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, new EventTopicFragment())
                    .commitNow();
            FollowingEventTopicViewModel viewModel = FollowingEventTopicViewModel.get(this, null);
            if (viewModel != null) {
                viewModel.refresh(this, longExtra("topic_id"));
            }
        }
    }

    private long longExtra(String key) {
        Object value = getIntent().getExtras() != null ? getIntent().getExtras().get(key) : null;
        try {
            return value != null ? Long.parseLong(value.toString()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
