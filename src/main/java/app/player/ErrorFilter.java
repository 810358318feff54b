/*
 * Decides which finished API report events are sampled for upload. It uses a lazily created
 * singleton whose sample rate is read once from AppSettings.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.Random;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.report.biz.api.ReportEvent;

public class ErrorFilter {
    /**
     * The holder delays creating the instance until getInstance is first called, and class
     * initialization runs that creation once.
     */
    private static class InstanceHolder {
        private static final ErrorFilter instance = new ErrorFilter();
    }
    public static final ErrorFilter getInstance() {
        return InstanceHolder.instance;
    }

    private final int maxSamples;
    private final Random random;

    private ErrorFilter() {
        int samples = AppSettings.getMaxSamples();
        // Capped at 1000 so the value reads as parts per thousand. For example, 50 passes about 5%
        // of matching events.
        maxSamples = samples > 1000 ? 1000 : samples;
        random = new Random();
    }

    public boolean shouldReport(@NonNull ReportEvent evt) {
        if (!evt.isDone()) {
            BLog.dfmt("API", "drop no used event for url %s:", evt.getUrl());
            return false;
        }
        int code = evt.getCode();
        // 响应码不在 [200, 500) 内时按 maxSamples/1000 的比例采样上报
        boolean bizError = (code < 200 || code >= 500);
        if (bizError) {
            // nextInt(1000) yields 0 to 999, so 1000 passes every event and 0 or less passes none.
            return random.nextInt(1000) < maxSamples;
        }
        return false;
    }
}
