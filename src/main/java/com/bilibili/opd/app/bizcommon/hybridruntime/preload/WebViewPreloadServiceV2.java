/*
 * A started, unbound service that takes a preload config and a PreloadPriorityUrl list from its
 * start intent and hands them to the WebViewPreloadPoolV2 singleton. The pool gets the config
 * first, and the list is preloaded only if WebViewPreloadHelperV2.shouldPreload agrees.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.preload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import common.PreloadContextWrapper;
import common.WebViewPreloadHelperV2;

import com.bilibili.opd.app.bizcommon.context.WebViewPreloadConfig;

import java.util.ArrayList;

public class WebViewPreloadServiceV2 extends Service {

    @Nullable
    private WebViewPreloadConfig config = null;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null makes this service start-only; it cannot be bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent the service skips all work but returns the same flag.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The config field is kept between starts, so a later intent without this extra keeps
            // the earlier config; DEFAULT applies only when none was ever set.
            if (bundle != null && bundle.containsKey("extra_key_preload_config")) {
                config = bundle.getParcelable("extra_key_preload_config");
            }
            if (config == null) {
                config = WebViewPreloadConfig.DEFAULT;
            }

            WebViewPreloadPoolV2.getInstance().setConfig(config);

            if (WebViewPreloadHelperV2.shouldPreload(config, this)) {
                preloadUrlsFromIntent(intent);
                WebViewPreloadHelperV2.resetPreloadClear(config);
            }
        }
        return START_STICKY_COMPATIBILITY;
    }

    private void preloadUrlsFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("extra_key_url_list")) {
            ArrayList<PreloadPriorityUrl> urlList = bundle.getParcelableArrayList("extra_key_url_list");
            // The pool builds its views on a wrapper around the application context rather than
            // the service.
            WebViewPreloadPoolV2.getInstance().preload(urlList, new PreloadContextWrapper(getApplicationContext()));
        }
    }

}
