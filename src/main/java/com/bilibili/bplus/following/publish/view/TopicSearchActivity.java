/*
 * Hosts a TopicSearchFragment with the action bar hidden and returns the topic the user selects.
 * createIntent sets the hotTopic and only_search flags, which a newly made fragment receives as
 * arguments. A picked topic comes back through the listener and is returned under "topic" with
 * RESULT_OK. finishAll instead returns result code 100 with "finish" set to true.
 */
package com.bilibili.bplus.following.publish.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import common.R;
import app.player.StatusBarUtils;
import app.player.TopicSearchFragment;

import com.bilibili.bplus.following.publish.behavior.PublishActionListener;
import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * 话题选择的Activiy
 */
public class TopicSearchActivity extends BaseToolbarActivity {
    private TopicSearchFragment topicFragment;

    public static Intent createIntent(Context context, boolean hotTopic, boolean onlySearch) {
        Intent intent = new Intent(context, TopicSearchActivity.class);
        intent.putExtra("hotTopic", hotTopic);
        intent.putExtra("only_search", onlySearch);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before super.onCreate and setContentView, since
        // requestFeature throws once content has been added.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_topic_search);
        initTopicFragment();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The status bar tint is applied only from KitKat onward, after the base activity's
            // own setup has run.
            StatusBarUtils.applyStatusBarTint(this, ContextCompat.getColor(this, R.color.white_alpha20));
        }
    }

    private void initTopicFragment() {
        getSupportActionBar().hide();
        // Found by tag so a fragment restored after recreation is reused. Every fragment, new or
        // restored, gets the listener below.
        topicFragment = (TopicSearchFragment) getSupportFragmentManager().findFragmentByTag(TopicSearchFragment.class.getName());
        if (topicFragment == null) {
            topicFragment = TopicSearchFragment.newInstance();
            // Built from the intent for a newly created fragment only. only_search defaults to
            // true and hotTopic to false.
            Bundle bundle = new Bundle();
            bundle.putBoolean("hotTopic", getIntent().getBooleanExtra("hotTopic", false));
            bundle.putBoolean("only_search", getIntent().getBooleanExtra("only_search", true));
            bundle.putString("search_name", getIntent().getStringExtra("search_name"));
            topicFragment.setArguments(bundle);
        }
        // Only onItemSelected acts; reset, show, hide and cancel are ignored.
        topicFragment.setListener(new PublishActionListener<String>() {
            @Override
            public void onItemSelected(String s) {
                onTopicPicked(s);
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onCancel() {

            }
        });
        // The class name is used as the tag, which lets the lookup above find this fragment again
        // after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.topic_content, topicFragment,
                TopicSearchFragment.class.getName()).commit();
    }

    private void onTopicPicked(String topic) {
        Intent intent = new Intent();
        intent.putExtra("topic", topic);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Result code 100 differs from RESULT_OK and RESULT_CANCELED, so the caller can tell this exit
     * apart from a pick or a back press.
     */
    public void finishAll() {
        Intent intent = new Intent();
        intent.putExtra("finish", true);
        setResult(100, intent);
        finish();
    }
}
