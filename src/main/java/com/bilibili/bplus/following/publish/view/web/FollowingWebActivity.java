package com.bilibili.bplus.following.publish.view.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tv.danmaku.bili.ui.webview.MWebActivity;

/**
 * The publish page's web pages (activity://following/web: the lottery and vote set-up pages),
 * opened for a result.
 */
public class FollowingWebActivity extends MWebActivity {

    public static Intent newIntent(Context context, Uri uri) {
        return new Intent(context, FollowingWebActivity.class).setData(uri);
    }
}
