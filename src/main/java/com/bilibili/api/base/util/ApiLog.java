package com.bilibili.api.base.util;

import tv.danmaku.android.log.BLog;

/**
 * Reports an error or an event of the API helpers to the app log, under the name of what happened
 * and its detail.
 */
public class ApiLog {
    private static final String TAG = "ApiLog";

    public static void reportError(String name, String detail) {
        BLog.e(TAG, name + ": " + detail);
    }

    public static void reportEvent(String name, String detail) {
        BLog.i(TAG, name + ": " + detail);
    }
}
