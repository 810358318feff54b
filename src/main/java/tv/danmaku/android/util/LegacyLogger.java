/*
 * Forwards log calls to BLog and filters each one against a single shared static threshold, using
 * the android.util.Log priority constants. Changing level therefore affects every caller at once.
 * Every logging method returns 0 whether or not anything was written. logThrowable sends the
 * throwable to ErrorReporter2 instead of the log.
 */
package tv.danmaku.android.util;

import android.util.Log;

import app.player.ErrorReporter2;

import tv.danmaku.android.log.BLog;

@Deprecated()
public class LegacyLogger {
    /**
     * Lower values let more through, because Log.VERBOSE < DEBUG < INFO < WARN < ERROR. With the
     * default of ERROR, only error calls pass, and info, warn, debug and verbose are dropped until
     * level is lowered.
     */
    public static int level = Log.ERROR;

    public static int error(String tag, String msg) {
        // The plain-message overloads skip a null msg; the Throwable and format overloads pass msg
        // through unchecked.
        if (msg != null && level <= Log.ERROR) {
            BLog.e(tag, msg);
        }
        return 0;
    }

    public static int error(String tag, String msg, Throwable tr) {
        if (level <= Log.ERROR) {
            BLog.e(tag, msg, tr);
        }
        return 0;
    }

    public static int info(String tag, String msg) {
        if (msg != null && level <= Log.INFO) {
            BLog.i(tag, msg);
        }
        return 0;
    }

    public static int infof(String tag, String msgfmt, Object... args) {
        if (level <= Log.INFO) {
            BLog.ifmt(tag, msgfmt, args);
        }
        return 0;
    }

    public static int warn(String tag, String msg) {
        if (msg != null && level <= Log.WARN) {
            BLog.w(tag, msg);
        }
        return 0;
    }

    public static int warn(String tag, String msg, Throwable tr) {
        if (level <= Log.WARN) {
            BLog.w(tag, msg, tr);
        }
        return 0;
    }

    public static int warnf(String tag, String msgfmt, Object... args) {
        if (level <= Log.WARN) {
            BLog.wfmt(tag, msgfmt, args);
        }
        return 0;
    }

    public static int debug(String tag, String msg) {
        if (msg != null && level <= Log.DEBUG) {
            BLog.d(tag, msg);
        }
        return 0;
    }

    public static int debug(String tag, String msg, Throwable tr) {
        if (level <= Log.DEBUG) {
            BLog.d(tag, msg, tr);
        }
        return 0;
    }

    public static int verbose(String tag, String msg) {
        if (msg != null && level <= Log.VERBOSE) {
            BLog.v(tag, msg);
        }
        return 0;
    }
    
    public static void logThrowable(Throwable tr) {
        // Reporting is gated on the WARN threshold. With the default level of Log.ERROR (6), the
        // check 6 <= WARN (5) fails, so nothing is reported until level is lowered.
        if (level <= Log.WARN) {
            ErrorReporter2.report(tr);
        }
    }
}
