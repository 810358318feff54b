package com.bilibili.bplus.following.event.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.TopicEventFragment;
import tv.danmaku.bili.R;

/**
 * An event topic's content list (bilibili://following/topic_content_list/:id): TopicEventFragment's
 * host. The link's id and module_id (strings in the intent) are handed to the fragment as the ints
 * that it reads; name, sort and offset pass as they are.
 */
public class FollowingEventTopicDetailActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            Bundle params = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            params.putInt("id", intExtra(params, "id"));
            params.putInt("module_id", intExtra(params, "module_id"));
            TopicEventFragment fragment = TopicEventFragment.newInstance(params, getIntent().getBundleExtra("extra"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment)
                    .commitNow();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // As the page's host, it has the fragment load its list, once the fragment's view stands.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (savedInstanceState == null && fragment instanceof TopicEventFragment) {
            ((TopicEventFragment) fragment).reload();
        }
    }

    private static int intExtra(Bundle extras, String key) {
        Object value = extras.get(key);
        try {
            return value != null ? Integer.parseInt(value.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
