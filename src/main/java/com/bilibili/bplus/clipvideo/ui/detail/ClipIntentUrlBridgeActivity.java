package com.bilibili.bplus.clipvideo.ui.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity;

import app.player.ClipVideoSource;

/**
 * bilibili://clip/{id}: opens the clip page of the link's clip id (its last path segment) and
 * closes; a link without a number opens nothing.
 */
public class ClipIntentUrlBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String id = uri == null ? null : uri.getLastPathSegment();
        if (id != null && id.matches("\\d+")) {
            Intent intent = ClipDetailActivity.createIntent(this);
            ClipVideoSource.putVideoArgs(intent, Long.parseLong(id));
            startActivity(intent);
        }
        finish();
    }
}
