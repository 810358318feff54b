package com.bilibili.lib.fasthybrid.biz.share;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;

import java.io.File;

/**
 * A small app's share (SmallAppRouter.startShareActivity): the app's share panel offers the
 * platforms, the chosen one gets the page's title, text, link (with the share's source, its
 * actionType and platform) and image; the result (0 shared, 1 failed, 2 canceled) goes back to the
 * app through ShareHelper.postShareResult under the share's timestamp ("ts"), and the screen
 * closes.
 */
public class ShareRedirectActivity extends AppCompatActivity {
    private long timestamp;
    private boolean posted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        timestamp = extras.getLong("ts");
        new ShareCallbacks(this, new ShareCallbacks.ShareCallback() {
            @Override
            public Bundle getShareContent(String platform) {
                String image = extras.getString("imageUrl");
                ShareContentBuilder builder = new ShareContentBuilder()
                        .setTitle(extras.getString("title"))
                        .setContent(extras.getString("content"))
                        .setTargetUrl(ShareHelper.INSTANCE.appendShareParams(extras.getString("contentUrl", ""),
                                platform, extras.getString("actionType", "")))
                        .setContentType("type_web");
                if (!TextUtils.isEmpty(image) && new File(image).exists()) {
                    builder.setImagePath(image);
                } else {
                    builder.setImageUrl(image);
                }
                return builder.build();
            }

            @Override
            public void onSuccess(String platform, ShareResult result) {
                post(0, "share success", platform);
            }

            @Override
            public void onFailure(String platform, ShareResult result) {
                post(1, "share fail", platform);
            }

            @Override
            public void onCancel(String platform, ShareResult result) {
                post(2, "share cancel", platform);
            }
        }).share();
    }

    private void post(int code, String message, String platform) {
        if (!posted) {
            posted = true;
            ShareHelper.INSTANCE.postShareResult(timestamp, code, message, platform == null ? "" : platform);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // left without a platform chosen
        if (!posted) {
            posted = true;
            ShareHelper.INSTANCE.postShareResult(timestamp, 2, "share cancel", "");
        }
        super.onDestroy();
    }
}
