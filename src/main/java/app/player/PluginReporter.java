/*
 * Turns plugin task state changes into InfoEyes events. Each event carries this reporter's session
 * id, the task version as the plugin name, the current state, an error code (0 when there is no
 * error) and an optional message, plus a fresh event id.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.plugin.exception.PluginError;

import java.util.UUID;

import tv.danmaku.android.log.BLog;

/**
 * 本地插件简单数据上报
 *
 */
public class PluginReporter {
    /**
     * There is one id per reporter instance, so events from the same loader can be grouped.
     */
    private final String sessionId = UUID.randomUUID().toString();

    public void report(@NonNull PluginTask pluginTask) {
        reportEvent(pluginTask, 0, null);
    }

    public void reportProgress(@NonNull PluginTask pluginTask, float progress) {
        // Progress reuses the message field with error code 0; for example, 0.5f is sent as "0.5".
        reportEvent(pluginTask, 0, String.valueOf(progress));
    }

    public void reportError(@NonNull PluginTask pluginTask, @NonNull PluginError error) {
        reportEvent(pluginTask, error.getCode(), error.getMessage());
    }

    public void reportEvent(@NonNull PluginTask pluginTask, int errorCode, @Nullable String msg) {
        final ReportEvent2 reportEvent = new ReportEvent2();
        reportEvent.sessionId = sessionId;
        reportEvent.pluginName = pluginTask.getVersion();
        reportEvent.state = String.valueOf(pluginTask.getState());
        reportEvent.errorCode = errorCode;
        reportEvent.message = msg;
        reportEvent.eventId = UUID.randomUUID().toString();
        send(reportEvent);
    }

    private void send(@NonNull ReportEvent2 event) {
        BLog.v("plugin.pluginreporter", event.toString());
        InfoEyesManager.getInstance().report(false, "001155", event.toValues());
    }
}
