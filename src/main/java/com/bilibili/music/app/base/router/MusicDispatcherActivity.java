package com.bilibili.music.app.base.router;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.lib.router.Router;

/**
 * Opens a bilibili://music/playoutside link, which MusicUriResolver hands here, as the
 * action://music/playoutside route with this activity as its context; MusicDispatchAction
 * finishes it once playback is granted or refused.
 */
public class MusicDispatcherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        Router.getGlobal().with(this).open(uri.buildUpon().scheme("action").build());
    }
}
