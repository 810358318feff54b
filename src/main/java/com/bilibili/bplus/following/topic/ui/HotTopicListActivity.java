package com.bilibili.bplus.following.topic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The hot topics list (bilibili://following/hot_topic_list), opened from the following feed's
 * topic card.
 */
public class HotTopicListActivity extends BaseToolbarActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, HotTopicListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
