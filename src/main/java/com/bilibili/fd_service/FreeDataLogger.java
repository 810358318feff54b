/*
 * Logging interface for the free-data code, made of seven abstract methods plus default overloads
 * that route to them. DEFAULT writes only when FreeDataConfigs.isDebug() is true, with two
 * exceptions: event always goes to BLog.event, and verbose does nothing.
 */
package com.bilibili.fd_service;

import android.util.Log;

import tv.danmaku.android.log.BLog;

public interface FreeDataLogger {

    void logFormatted(String tag, String msgFmt, Object... args);

    void debug(String tag, String msg);

    void verbose(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);

    void errorWithCause(String tag, String msg, Throwable cause);

    void event(String tag, String msg);

    /** info is verbose, formatted when it has arguments. */
    default void info(String tag, String msgFmt, Object... args) {
        // Skipping String.format when args is empty keeps a literal '%' in msgFmt from being
        // parsed; with DEFAULT this ends in the no-op verbose, so info prints nothing.
        verbose(tag, args.length == 0 ? msgFmt : String.format(msgFmt, args));
    }

    default void debug(String tag, String msgFmt, Object... args) {
        // A call to debug with two Strings binds to the abstract debug(tag, msg), because Java
        // tries non-varargs overloads first; only calls with extra arguments reach this one.
        logFormatted(tag, msgFmt, args);
    }

    default void d(String tag, String msg) {
        debug(tag, msg);
    }

    default void warning(String tag, String msg) {
        warn(tag, msg);
    }

    FreeDataLogger DEFAULT = new FreeDataLogger() {
        @Override
        public void verbose(String tag, String msg) {
        }

        @Override
        public void debug(String tag, String msg) {
            if (FreeDataConfigs.isDebug()) {
                BLog.d(tag, msg);
            }
        }

        @Override
        public void logFormatted(String tag, String msgFmt, Object[] args) {
            if (FreeDataConfigs.isDebug()) {
                BLog.dfmt(tag, msgFmt, args);
            }
        }

        @Override
        public void warn(String tag, String msg) {
            if (FreeDataConfigs.isDebug()) {
                Log.w(tag, msg);
            }
        }

        @Override
        public void error(String tag, String msg) {
            if (FreeDataConfigs.isDebug()) {
                Log.e(tag, msg);
            }
        }

        @Override
        public void errorWithCause(String tag, String msg, Throwable cause) {
            if (FreeDataConfigs.isDebug()) {
                BLog.e(tag, msg, cause);
            }
        }

        @Override
        public void event(String tag, String msg) {
            // Calls the no-op verbose, then records the event whatever the debug flag is.
            verbose(tag, msg);
            BLog.event(tag, msg);
        }
    };
}
