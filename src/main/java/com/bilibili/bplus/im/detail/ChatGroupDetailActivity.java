package com.bilibili.bplus.im.detail;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/** A group's details (activity://im/groupDetail, the groupId extra): a plain host so far. */
public class ChatGroupDetailActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.im_group_detail_title);
    }
}
