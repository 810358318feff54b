package com.bilibili.bplus.following.publish.view;

import android.app.Activity;
import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The dynamics' posting rules, shown before a user's first post (FollowingDialogs); accepting them
 * answers RESULT_OK, leaving answers RESULT_CANCELED.
 */
public class AgreementActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_agreement);
        findViewById(R.id.agreement_agree).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }
}
