package com.bilibili.bplus.following.detail;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * A dynamic's detail page (activity://following/detail, bilibili://following/detail/:dynamicId,
 * bilibili://album/, painting/pictureshow detail, the h5 doc links): FollowingDetailFragment's host.
 */
public class FollowingDetailActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}
