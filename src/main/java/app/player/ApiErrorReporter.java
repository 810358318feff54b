package app.player;

import tv.danmaku.android.log.BLog;

/**
 * Stands in for the API monitor that tracks the answers of the ad report endpoints (a body's
 * code, or the HTTP status of a failed call): no monitoring service is here, so each answer goes
 * to the app log.
 */
public final class ApiErrorReporter {
    private static final String TAG = "ApiErrorReporter";

    private ApiErrorReporter() {
    }

    public static void report(String url, long code) {
        BLog.i(TAG, url + " answered " + code);
    }
}
