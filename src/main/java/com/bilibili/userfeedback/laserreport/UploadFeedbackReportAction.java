/*
 * Router action that reads upload settings from a request's extras, builds a LogReportStrategy
 * from them through LogStrategyBuilder, and passes it to LogReport.report with the application
 * context. It stops early when the request, its context, the extras or a nonzero mid is missing,
 * logging an error only for the last two, and always returns null.
 */
package com.bilibili.userfeedback.laserreport;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;

/**
 *
 * Manual report log to the server with a specified strategy
 */
@Keep
public class UploadFeedbackReportAction implements Action<Void> {

    private static final String TAG = "UploadFeedbackReportAction";

    @Override
    public Void act(RouteRequest2 request) {

        if (request == null || request.context == null) {
            return null;
        }

        Context context = request.context;

        Bundle bundle = request.extras;

        if (bundle == null) {
            BLog.e(TAG, "no bundle!!!");
            return null;
        }

        // A mid of 0 is treated the same as a missing key, since 0 is also the default.
        long mid = bundle.getLong("mid", 0);
        if (mid == 0) {
            BLog.e(TAG, "mid must be set!!!");
            return null;
        }
        // The default is 10 * 60 * 1000 = 600000 ms, or ten minutes.
        long interval = bundle.getLong("interval", 10 * 60 * 1000L);
        String report_tag = bundle.getString("report_tag", "");
        String report_hint = bundle.getString("report_hint", "\u6280\u672f\u6027\u4e0a\u62a5\uff0c\u5ba2\u670d\u7ae5\u978b\u8bf7\u52ff\u56de\u590d~");
        // Logs are deleted after upload unless the caller passes false.
        boolean delete_after_report = bundle.getBoolean("delete_after_report", true);


        LogReportStrategy strategy = new LogStrategyBuilder()
                .setMid(mid)
                .setInterval(interval)
                .setReportTag(report_tag)
                .setReportHint(report_hint)
                .setDelLogAfterReport(delete_after_report)
                .create();

        LogReport.report(context.getApplicationContext(), strategy);
        return null;
    }

}
