/*
 * Routes Tinker's internal logging into BLog, filling the message with its arguments first.
 * Verbose, info, warning and debug messages are also echoed to Android Logcat in debug builds;
 * errors and stack traces go to BLog only.
 */
package app.player;

import android.util.Log;

import com.tencent.tinker.lib.util.TinkerLog;

import tv.danmaku.android.log.BLog;

public class TinkerLogBridge implements TinkerLog.TinkerLogImp {

    @Override
    public void v(String tag, String msg, Object... objects) {
        if (objects != null) {
            // Tinker's messages carry String.format placeholders such as %s and %d, filled here
            // from objects.
            msg = String.format(msg, objects);
        }
        BLog.v(tag, msg);
        if (ForegroundMonitor.isDebug()) {
            Log.v(tag, msg);
        }
    }

    @Override
    public void i(String tag, String msg, Object... objects) {
        if (objects != null) {
            msg = String.format(msg, objects);
        }
        BLog.i(tag, msg);
        if (ForegroundMonitor.isDebug()) {
            Log.i(tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg, Object... objects) {
        if (objects != null) {
            msg = String.format(msg, objects);
        }
        BLog.w(tag, msg);
        if (ForegroundMonitor.isDebug()) {
            Log.w(tag, msg);
        }
    }

    @Override
    public void d(String tag, String msg, Object... objects) {
        if (objects != null) {
            msg = String.format(msg, objects);
        }
        BLog.d(tag, msg);
        if (ForegroundMonitor.isDebug()) {
            Log.d(tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg, Object... objects) {
        if (objects != null) {
            msg = String.format(msg, objects);
        }
        // Unlike the other levels, errors are never echoed to Logcat.
        BLog.e(tag, msg);
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... objects) {
        // Formatting needs both a pattern and arguments; a null pattern becomes "" so the stack
        // trace is still logged.
        if (objects != null && format != null) {
            format = String.format(format, objects);
        }
        if (format == null) {
            format = "";
        }
        // Message and stack trace are joined by two spaces into a single BLog entry.
        format = format + "  " + Log.getStackTraceString(tr);

        BLog.e(tag, format);
    }
}
