package com.bilibili.preload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.webkit.WebView;

/**
 * Loads web pages before they are opened, into PreloadWebViewPool. Its actions: register a URL
 * prefix with the WebView class that shows it, preload a list of URLs, and reload every pooled
 * view.
 */
public class WebViewPreloadService extends Service {
    public static final String ACTION_REGISTER_URL = "action_register_url";
    public static final String ACTION_PRELOAD_BY_URLS = "action_preload_by_urls";
    public static final String ACTION_RELOAD_ALL_WEBVIEW = "action_reload_all_webview";
    public static final String EXTRA_KEY_URL_PREFIX = "extra_key_url_prefix";
    public static final String EXTRA_KEY_WEBVIEW_CLASS = "extra_key_webview_class";
    public static final String EXTRA_KEY_URL_LIST = "extra_key_url_list";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        PreloadWebViewPool pool = PreloadWebViewPool.getInstance();
        if (ACTION_REGISTER_URL.equals(action)) {
            Object cls = intent.getSerializableExtra(EXTRA_KEY_WEBVIEW_CLASS);
            if (cls instanceof Class && WebView.class.isAssignableFrom((Class<?>) cls)) {
                pool.register(intent.getStringExtra(EXTRA_KEY_URL_PREFIX), (Class<? extends WebView>) cls);
            }
        } else if (ACTION_PRELOAD_BY_URLS.equals(action)) {
            pool.preload(getApplicationContext(), intent.getStringArrayListExtra(EXTRA_KEY_URL_LIST));
        } else if (ACTION_RELOAD_ALL_WEBVIEW.equals(action)) {
            pool.reloadAll();
        }
        return START_NOT_STICKY;
    }
}
