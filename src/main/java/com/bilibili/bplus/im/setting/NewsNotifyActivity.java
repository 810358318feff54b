package com.bilibili.bplus.im.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/** A settings page of the messages: the subclass gives its title and its fragment. */
public abstract class NewsNotifyActivity extends BaseToolbarActivity {

    protected abstract Fragment createFragment();

    protected abstract String getTitleText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(getTitleText());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, createFragment())
                    .commit();
        }
    }
}
