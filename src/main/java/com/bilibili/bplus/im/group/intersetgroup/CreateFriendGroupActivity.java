package com.bilibili.bplus.im.group.intersetgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.bilibili.bplus.im.entity.GroupConfig;
import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/** Creating a friends' group with the limits that the server's group config gives: a plain host so far. */
public class CreateFriendGroupActivity extends BaseToolbarActivity {

    public static Intent createIntentFromConfig(Context context, GroupConfig config) {
        return new Intent(context, CreateFriendGroupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.im_menu_create_group);
    }
}
