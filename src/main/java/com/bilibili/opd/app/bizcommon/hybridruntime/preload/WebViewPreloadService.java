/*
 * An unbound service that reads a preload config and a list of PreloadPriorityUrl from each start
 * intent and passes them to the WebViewPreloadPool singleton. The config is set on the pool first,
 * and the list is preloaded only when WebViewPreloadHelper.shouldPreload allows it.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.preload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import common.PreloadContextWrapper;
import common.WebViewPreloadHelper;

import com.bilibili.opd.app.bizcommon.context.WebViewPreloadConfig;

import java.util.ArrayList;

public class WebViewPreloadService extends Service {

    @Nullable
    private WebViewPreloadConfig config = null;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only start commands do any work.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing and still returns the same start flag.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The field persists across starts, so an intent without this extra reuses the config
            // of an earlier start; DEFAULT is used only when none is set.
            if (bundle != null && bundle.containsKey("extra_key_preload_config")) {
                config = bundle.getParcelable("extra_key_preload_config");
            }
            if (config == null) {
                config = WebViewPreloadConfig.DEFAULT;
            }

            WebViewPreloadPool.getInstance().setConfig(config);

            if (WebViewPreloadHelper.shouldPreload(config, this)) {
                preloadUrlsFromIntent(intent);
                WebViewPreloadHelper.resetPreloadClear(config);
            }
        }
        return START_STICKY_COMPATIBILITY;
    }

    private void preloadUrlsFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("extra_key_url_list")) {
            ArrayList<PreloadPriorityUrl> urlList = bundle.getParcelableArrayList("extra_key_url_list");
            // Views are built on a wrapper around the application context, not on the service
            // itself.
            WebViewPreloadPool.getInstance().preload(urlList, new PreloadContextWrapper(getApplicationContext()));
        }
    }

}
