/*
 * Process-wide facade over a host-supplied delegate, through which signing, task scheduling, the
 * URL, the secret, the config, server time and stats all pass. initialize must run before
 * getInstance, which throws until then. Device info is built lazily from delegate values and kept
 * in a static field shared by both string forms. The onEvents methods do their work through
 * runAsync on the delegate, turning event lists into names or per-action counts before passing
 * them on.
 */
package com.bilibili.lib.infoeyes;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InfoEyesCore {
    @Nullable
    private static InfoEyesCore instance;
    @Nullable
    private static DeviceInfo2 deviceInfo;

    private final InfoEyesDelegate delegate;

    private InfoEyesCore(InfoEyesDelegate delegate) {
        this.delegate = delegate;
    }

    static void initialize(InfoEyesDelegate delegate) {
        // A second call replaces the instance and its delegate.
        instance = new InfoEyesCore(delegate);
    }

    public static InfoEyesCore getInstance() {
        if (instance == null) {
            throw new RuntimeException("call InfoEyesManager.initialize(context,delegate) in Application::onCreate first");
        }
        return instance;
    }

    public String sign(String method, String channel, String url) {
        return delegate.sign(method, channel, url);
    }

    public byte[] signBytes(String method, String channel, String url) {
        return delegate.signBytes(method, channel, url);
    }

    public void runAsync(Runnable task) {
        // Delegates with delay 0; which thread runs the task is decided by the delegate's
        // runDelayed.
        runDelayed(task, 0L);
    }

    public void runDelayed(Runnable task, long delay) {
        delegate.runDelayed(task, delay);
    }

    public String getUrl() {
        return delegate.getUrl();
    }

    public String getAppSecret() {
        return delegate.getAppSecret();
    }

    public String getDeviceInfo() {
        // Built on first use by either getter; the other getter then reuses the same object.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo2(delegate.getFirstStartTime(), delegate.getPid(), delegate.getChannelId(), delegate.getDeviceId());
        }
        return deviceInfo.toString();
    }

    public String getDeviceInfoPipe() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo2(delegate.getFirstStartTime(), delegate.getPid(), delegate.getChannelId(), delegate.getDeviceId());
        }
        return deviceInfo.getPipeString();
    }

    public String getChannelId() {
        return delegate.getChannelId();
    }

    public static String encodeUri(String s) {
        return Uri.encode(s);
    }

    public void onEventsSchedule(final List<InfoEyesEvent> events) {
        if (events != null) {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    // The set keeps each action name once, so 20 events of two actions schedule
                    // just two names, in no fixed order.
                    Set<String> taskIds = new HashSet<>();
                    for (InfoEyesEvent event : events) {
                        taskIds.add(event.getAction());
                    }
                    String[] taskIdsArray = taskIds.toArray(new String[taskIds.size()]);
                    delegate.scheduleEventNames(taskIdsArray);
                }
            });
        }
    }

    public void onEventsSchedule(final InfoEyesEvent event) {
        if (event != null) {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    delegate.scheduleEventNames(event.getAction());
                }
            });
        }
    }

    public void onEventsReport(final ReportResult2 result) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Results without events, such as those for a null batch or an empty payload,
                // produce no stats call.
                if (result.getEvents() == null || result.getEvents().size() == 0) {
                    return;
                }
                Map<String, Integer> report = new HashMap<>(result.getEvents().size() / 2 + 1);
                for (InfoEyesEvent event : result.getEvents()) {
                    String taskId = event.getAction();
                    Integer count = report.get(taskId);
                    // Counts events per action: actions a, a, b give {a: 2, b: 1}.
                    report.put(taskId, count == null ? 1 : count + 1);
                }

                // The body size shares the map under a fixed key, and an action with exactly this
                // name would have its count overwritten.
                report.put("__Content-Length__", result.getContentLength());
                int statusCode = result.getStatusCode();
                delegate.reportStats(statusCode, report);
            }
        });
    }

    @NonNull
    public InfoEyesConfig getConfig() {
        return delegate.getConfig();
    }

    public void logDebug(int code, @Nullable String message) {
        // Debug logs reach the delegate only when forceUpload is set in the config; otherwise they
        // are dropped.
        if (getConfig().forceUpload) {
            delegate.logEvent(code, message);
        }
    }

    public long getServerTime() {
        return delegate.getServerTime();
    }

    public void setExtraParams(@NonNull Map<String, String> extraParams) {
        // Extra params are forwarded to the delegate's reportEvent.
        delegate.reportEvent(extraParams);
    }

    public interface InfoEyesDelegate {
        String sign(String method, String path, String appVersion);

        byte[] signBytes(String method, String path, String appVersion);

        void scheduleEventNames(String... eventNames);

        void reportStats(int code, Map<String, Integer> report);

        void reportEvent(@NonNull Map<String, String> extraParams);

        void runDelayed(Runnable task, long delayedTime);

        void logEvent(int code, @Nullable String message);

        long getServerTime();

        String getAppSecret();

        String getUrl();

        int getPid();

        InfoEyesConfig getConfig();

        String getDeviceId();

        String getChannelId();

        long getFirstStartTime();
    }
}
