package com.bilibili.bplus.privateletter.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * A list of notifications, titled by the "type" extra (a string id): the uploader assistant's
 * (action://link/upHelper gives notification_up), else the system's.
 */
public class NotificationsActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        int type = getIntent().getIntExtra("type", 0);
        if (type != 0) {
            setTitle(type);
        }
        if (savedInstanceState == null) {
            Fragment list = type == R.string.notification_up ? new UpNotificationFragment() : new SystemNotificationFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, list).commit();
        }
    }
}
