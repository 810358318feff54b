/*
 * Sets up the BLog file logger and routes the player library's AppLog output into it. init picks
 * log settings by whether the current process name ends in ":ijkservice", then initializes BLog.
 * It then registers an extra folder for log zips, binds the adapter and schedules removal of
 * expired log files. The adapter forwards each call to the matching BLog method, while reporting
 * only levels of 5 and up as loggable.
 */
package tv.danmaku.bili.utils;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import app.player.AppLog;
import app.player.HandlerFactory;
import app.Logger;

import com.bilibili.base.BiliContext;
import com.bilibili.commons.StringUtils;

import java.io.File;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.log.LogSetting;

public class BLogInitializer {
    public static void init(Context context) {
        // Relaxes StrictMode so the disk work in the try block raises no violation on this thread;
        // the finally block restores the previous policy even if initialization throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // the ijkservice process gets its own log settings
            LogSetting builder = StringUtils.endsWith(BiliContext.getProcessNameJvm(), ":ijkservice") ?
                    new LogSetting.Builder(context)
                            .setLogcatPriority(6)
                            .setLogfilePriority(3)
                            .setMaxFileSize(2000)
                            .setDebuggable(false)
                            .build() :
                    new LogSetting.Builder(context)
                            .setLogcatPriority(6)
                            .setLogfilePriority(4)
                            .setDebuggable(false)
                            .build();
            BLog.initialize(builder);
            // Adds the meishesdk folder under the log directory as an extra directory for BLog's
            // zips.
            BLog.addExtraDirForZip(new File(BLog.getLogDir(), "meishesdk"));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        bindLogAdapter();
        // Cleanup is posted to run 1000 ms later rather than during init, on the handler chosen by
        // the first argument.
        HandlerFactory.postDelayed(3, new Runnable() {

            @Override
            public void run() {
                BLog.cleanExpiredFiles();
            }
        }, 1000);
    }

    private static void bindLogAdapter() {
        AppLog.setLogger(new Logger() {
            @Override
            public boolean isLoggable(int level) {
                // Callers that check this first skip levels below 5; the forwarding methods below
                // still pass on whatever they receive.
                return level >= 5;
            }

            @Override
            public void verbose(String tag, String msg) {
                BLog.v(tag, msg);
            }

            @Override
            public void debug(String tag, String msg) {
                BLog.d(tag, msg);
            }

            @Override
            public void debug(String tag, String msg, Throwable tr) {
                BLog.d(tag, msg, tr);
            }

            @Override
            public void warn(String tag, String msg) {
                BLog.w(tag, msg);
            }

            @Override
            public void warn(String tag, String msg, Throwable tr) {
                BLog.w(tag, msg, tr);
            }

            @Override
            public void error(String tag, String msg) {
                BLog.e(tag, msg);
            }

            @Override
            public void error(String tag, String msg, Throwable tr) {
                BLog.e(tag, msg, tr);
            }

            @Override
            public void wtf(String tag, String msg) {
                BLog.wtf(tag, msg);
            }

            @Override
            public void wtf(String tag, String msg, Throwable tr) {
                // The throwable variant goes through BLog's generic log call at Log.ASSERT, with
                // the message passed as a supplier lambda.
                BLog.log(Log.ASSERT, tag, tr, () -> msg);
            }
        });
    }
}
