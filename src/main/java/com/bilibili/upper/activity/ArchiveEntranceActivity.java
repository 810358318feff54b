package com.bilibili.upper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseAppCompatActivity;

/**
 * The upload entrance of a link (bilibili://uper/user_center/archive_entrance/?tags=..&topics=..):
 * the account's upload rights are checked (action://uper/uri-resolver/) and, when it may upload,
 * the video picker opens with the link as its JUMP_PARAMS; this page leaves once it is covered.
 */
public class ArchiveEntranceActivity extends BaseAppCompatActivity {

    public static Intent createIntent(Context context, String uri) {
        return new Intent(context, ArchiveEntranceActivity.class).putExtra("JUMP_PARAMS", uri);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Router.getGlobal().withContext(this)
                    .withExtra("uri_upper", getIntent().getStringExtra("JUMP_PARAMS"))
                    .open("action://uper/uri-resolver/");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
