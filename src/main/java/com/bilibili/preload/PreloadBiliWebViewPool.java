package com.bilibili.preload;

import android.support.annotation.Nullable;

import com.bilibili.app.comm.hybrid.BiliWebView;

import java.util.LinkedHashMap;

/**
 * The BiliWebViews loaded ahead of their pages, by URL, as PreloadWebViewPool is for system
 * WebViews: a page that opens the URL takes the view out of the pool.
 */
public class PreloadBiliWebViewPool {
    private static volatile PreloadBiliWebViewPool instance;

    private final LinkedHashMap<String, BiliWebView> pooled = new LinkedHashMap<>();

    public static PreloadBiliWebViewPool getInstance() {
        if (instance == null) {
            synchronized (PreloadBiliWebViewPool.class) {
                if (instance == null) {
                    instance = new PreloadBiliWebViewPool();
                }
            }
        }
        return instance;
    }

    /** The view preloaded for this URL, which leaves the pool; null when there is none. */
    @Nullable
    public synchronized BiliWebView takeWebView(@Nullable String url) {
        return url == null ? null : pooled.remove(url);
    }
}
