package com.bilibili.bplus.im.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The account's contacts (the mode extra: 2 when a share picks its receiver): a plain host so far,
 * its lists aren't built.
 */
public class ContactActivity extends BaseToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ContactActivity.class);
    }

    public static Intent createIntentWithMode(Context context, int mode) {
        return createIntent(context).putExtra("mode", mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.im_contacts_title);
    }
}
