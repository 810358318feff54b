package com.bilibili.upper.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseAppCompatActivity;

/**
 * A link that adds a manuscript (/user_center/add_archive/, its uri in JUMP_PARAMS):
 * the account's upload rights are checked (action://uper/uri-resolver/) and, when it may upload,
 * the video picker opens with the link as its JUMP_PARAMS; this page leaves once it is covered.
 */
public class ArchiveTempActivity extends BaseAppCompatActivity {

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
