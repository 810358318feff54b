package com.bilibili.userfeedback.laserreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

import bolts.Task;
import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper;

/**
 * Sends the app's logs to the feedback server: zipped, uploaded, then added as a feedback with
 * its text and entrance. A strategy's report starts at most once an interval for its account.
 */
public class LogReport {
    private static final String TAG = "LogReport";
    private static final String PREFS = "bili_log_report";

    public static void report(Context context, LogReportStrategy strategy) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String key = "last_" + strategy.mid;
        final long now = System.currentTimeMillis();
        final long last = prefs.getLong(key, 0);
        if (last > 0 && now - last < strategy.interval) {
            BLog.i(TAG, "reported less than an interval ago");
            return;
        }
        prefs.edit().putLong(key, now).apply();
        Task.callInBackground(() -> uploadLogs(strategy.reportHint, strategy.reportTag, strategy.delLogAfterReport));
    }

    /** True when the logs reached the server as a feedback; waits for the server. */
    public static boolean uploadLogs(@Nullable String content, @Nullable String entrance, boolean deleteLogs) {
        File[] logs = BLog.getLogFilesByDate(BLog.ZIP_MODE_LOG, null);
        String url = fileUrl(uploadLogFile());
        boolean sent = url != null && UserFeedbackHelper.addFeedback(url, null, content, null, entrance);
        if (sent && deleteLogs) {
            for (File log : logs) {
                //noinspection ResultOfMethodCallIgnored
                log.delete();
            }
        }
        return sent;
    }

    /** The server's reply to the upload of the zipped logs, or null when there were none or it failed. */
    @Nullable
    public static String uploadLogFile() {
        File zip = BLog.zippingLogFiles(BLog.ZIP_MODE_LOG, null);
        if (zip == null) {
            return null;
        }
        String reply = UserFeedbackHelper.uploadFile(zip.getPath());
        //noinspection ResultOfMethodCallIgnored
        zip.delete();
        return reply;
    }

    /** The uploaded file's address in a reply {"code":0,"data":{"url":...}}. */
    @Nullable
    private static String fileUrl(@Nullable String reply) {
        if (TextUtils.isEmpty(reply)) {
            return null;
        }
        try {
            JSONObject upload = JSON.parseObject(reply);
            JSONObject data = upload.getJSONObject("data");
            return upload.getIntValue("code") == 0 && data != null ? data.getString("url") : null;
        } catch (Exception e) {
            BLog.w(TAG, "upload reply not read: " + e);
            return null;
        }
    }
}
