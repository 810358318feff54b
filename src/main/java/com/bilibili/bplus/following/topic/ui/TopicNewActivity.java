package com.bilibili.bplus.following.topic.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;
import com.bilibili.lib.ui.BaseToolbarActivity;

import java.util.ArrayList;

import tv.danmaku.bili.R;

/**
 * The topics the account follows (activity://following/topic_new/): MyTopicFragment's host. The
 * loaded topics' count stands under the title while the list's all-topics header is scrolled away.
 */
public class TopicNewActivity extends BaseToolbarActivity implements TopicNewFragmentContract {
    private ArrayList<TopicInfo> topics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, MyTopicFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onTopicsLoaded(ArrayList<TopicInfo> topics) {
        this.topics = topics;
    }

    public void setGuideVisible(boolean visible) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setSubtitle(visible ? String.valueOf(topics.size()) : null);
        }
    }
}
