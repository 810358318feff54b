package com.bilibili.bplus.im.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/** The chats with people the account doesn't follow (the message center's unfollowed row). */
public class UnfollowConversationActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.im_unfollow_title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, ConversationListFragment.newInstance(ConversationPresenter2.PAGE_UNFOLLOW))
                    .commit();
        }
    }
}
