/*
 * Routes info, warn and debug lines, tagged with android.util.Log priority constants, through
 * log() to one static LogSink; while no sink is set, every call returns without any effect.
 */
package com.bilibili.lib.media;

import java.util.Locale;

/**
 * Forwards log lines to an optional sink.
 */
public class MediaLog {

    public static void info(String tag, String content) {
        log(android.util.Log.INFO, tag, content);
    }

    public static void warn(String tag, String content) {
        log(android.util.Log.WARN, tag, content);
    }

    public static void warnWithCause(String tag, String content, Throwable t) {
        // A null throwable still produces a line, with nothing after "cause by".
        log(android.util.Log.WARN, tag, String.format(Locale.US, "%s cause by %s", content,
                t != null ? t.toString() : ""));
    }

    public static void debug(String tag, String content) {
        log(android.util.Log.DEBUG, tag, content);
    }

    public static void log(int level, String tag, String content) {
        // The line is simply dropped when no sink is set.
        if (sink != null) {
            sink.write(level, tag, content);
        }
    }

    /**
     * Receives the log lines forwarded by MediaLog.
     */
    public interface LogSink {

        void write(int level, String tag, String content);
    }

    private static LogSink sink;
}
