package com.bilibili.lib.push;

import tv.danmaku.android.log.BLog;

/**
 * The push module's log, written to the app log under "push:" and the caller's tag.
 */
final class PushLogger {

    private PushLogger() {
    }

    static void v(String tag, String msg) {
        BLog.v("push:" + tag, msg);
    }

    static void d(String tag, String msg) {
        BLog.d("push:" + tag, msg);
    }

    static void i(String tag, String msg) {
        BLog.i("push:" + tag, msg);
    }

    static void w(String tag, String msg) {
        BLog.w("push:" + tag, msg);
    }

    static void e(String tag, String msg) {
        BLog.e("push:" + tag, msg);
    }
}
