package com.bilibili.bplus.im.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/** The IM's notices (group applications and group changes): a plain host so far. */
public class NoticesActivity extends BaseToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NoticesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.im_menu_group_message_helper);
    }
}
