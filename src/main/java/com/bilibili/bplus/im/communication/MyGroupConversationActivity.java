package com.bilibili.bplus.im.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/** The group chats (activity://link/my_group/ and the message center's my-groups row). */
public class MyGroupConversationActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.im_my_group_title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, ConversationListFragment.newInstance(ConversationPresenter2.PAGE_MY_GROUP))
                    .commit();
        }
    }
}
