package com.bilibili.preload;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * The WebViews that WebViewPreloadService loaded ahead of their pages, by URL. A URL is preloaded
 * only under a registered prefix, in a view of the class registered for it; a page that opens the
 * URL takes the view out of the pool. At most MAX_POOLED views are kept, the oldest dropped first.
 */
public class PreloadWebViewPool {
    private static final String TAG = "PreloadWebViewPool";
    private static final int MAX_POOLED = 4;
    private static volatile PreloadWebViewPool instance;

    private final Map<String, Class<? extends WebView>> classes = new LinkedHashMap<>();
    private final LinkedHashMap<String, WebView> pooled = new LinkedHashMap<>();

    public static PreloadWebViewPool getInstance() {
        if (instance == null) {
            synchronized (PreloadWebViewPool.class) {
                if (instance == null) {
                    instance = new PreloadWebViewPool();
                }
            }
        }
        return instance;
    }

    public synchronized void register(String urlPrefix, Class<? extends WebView> webViewClass) {
        if (!TextUtils.isEmpty(urlPrefix) && webViewClass != null) {
            classes.put(urlPrefix, webViewClass);
        }
    }

    /**
     * Loads each URL not yet pooled into a new view of its prefix's class. A view that is a
     * PreloadCallback is prepared with release() and loads the URL it resolves, marked as preload.
     */
    public synchronized void preload(Context context, List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            Class<? extends WebView> cls = classFor(url);
            if (cls == null || pooled.containsKey(url)) {
                continue;
            }
            try {
                WebView view = cls.getConstructor(Context.class).newInstance(context);
                String target = url;
                if (view instanceof PreloadCallback) {
                    PreloadCallback callback = (PreloadCallback) view;
                    callback.release();
                    target = callback.resolveUrl(url);
                    callback.startPreload(target);
                }
                view.loadUrl(target);
                pooled.put(url, view);
            } catch (Exception e) {
                BLog.e(TAG, "create preload webView fail: " + url, e);
            }
        }
        Iterator<Map.Entry<String, WebView>> it = pooled.entrySet().iterator();
        while (pooled.size() > MAX_POOLED && it.hasNext()) {
            WebView oldest = it.next().getValue();
            it.remove();
            oldest.destroy();
        }
    }

    public synchronized void reloadAll() {
        for (WebView view : pooled.values()) {
            view.reload();
        }
    }

    /**
     * The view preloaded for this URL, which leaves the pool; null when there is none.
     */
    @Nullable
    public synchronized WebView takeWebView(@Nullable String url) {
        return url == null ? null : pooled.remove(url);
    }

    @Nullable
    private Class<? extends WebView> classFor(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Class<? extends WebView> found = null;
        int longest = -1;
        for (Map.Entry<String, Class<? extends WebView>> entry : classes.entrySet()) {
            if (url.startsWith(entry.getKey()) && entry.getKey().length() > longest) {
                longest = entry.getKey().length();
                found = entry.getValue();
            }
        }
        return found;
    }
}
