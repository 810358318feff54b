package com.bilibili.lib.ui.webview2;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * Logs when each web page container opens and closes, and how long it stayed open.
 */
public final class WebViewReporter {
    private static final String TAG = "WebViewReporter";
    private static final Map<String, Long> OPENED = new HashMap<>();

    private WebViewReporter() {
    }

    public static synchronized void onPageCreate(@NonNull String page) {
        OPENED.put(page, SystemClock.elapsedRealtime());
        BLog.i(TAG, "web page created: " + page);
    }

    public static synchronized void onPageDestroy(@NonNull String page) {
        Long start = OPENED.remove(page);
        BLog.i(TAG, "web page destroyed: " + page
                + (start != null ? ", open " + (SystemClock.elapsedRealtime() - start) + " ms" : ""));
    }
}
