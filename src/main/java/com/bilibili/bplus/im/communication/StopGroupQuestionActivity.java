package com.bilibili.bplus.im.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;
import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/** The close-a-group page: a plain host so far (its questions aren't built). */
public class StopGroupQuestionActivity extends BaseToolbarActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, StopGroupQuestionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.im_menu_stop_group);
    }
}
