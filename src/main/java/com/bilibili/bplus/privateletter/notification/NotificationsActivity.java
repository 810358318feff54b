package com.bilibili.bplus.privateletter.notification;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * A list of notifications (action://link/upHelper gives the up's): titled by the "type" extra, a
 * string id; a plain host so far, its lists aren't built.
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
    }
}
