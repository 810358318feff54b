/*
 * Value object for one report. toValues gives its six fields in a fixed order for InfoEyes,
 * URL-encoding only the message and the event id, and toString gives a log line.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 本地插件简单数据上报
 *
 */
class ReportEvent2 {
    /**
     * loader sessionId
     * 标识不同的{@link PluginReporter} 实例
     */
    @NonNull
    public String sessionId;
    @NonNull
    public String pluginName;
    @NonNull
    public String state;
    public int errorCode;

    @Nullable
    public String message;
    /**
     * 当次上报唯一的 eventId
     */
    @Nullable
    public String eventId; // randomUUID

    public String[] toValues() {
        return new String[]{
                sessionId, pluginName, state, String.valueOf(errorCode),
                Uri.encode(message), Uri.encode(eventId)
        };
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // For example, session s, plugin p, state 21, code 0, no message and event e give "[s] p
        // [21-0-null] e".
        builder.append('[').append(sessionId).append("] ")
                .append(pluginName).append(" ")
                .append('[').append(state).append('-').append(errorCode).append('-').append(message).append("] ")
                .append(eventId);
        return builder.toString();
    }
}
