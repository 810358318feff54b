/*
 * Singleton that decides for each list of events whether to send it now or store it, and later
 * drains the store. reportEvents caches everything when asked to or when offline. Otherwise
 * dispatchEvents sends realtime events at once, sends normal ones in groups of 20 and stores the
 * rest, and flushCache then uploads stored entries. Each send outcome comes back through
 * onReportResult, which writes the events to the cache one way or the other and forwards stats.
 * lastReportTime, an uptime stamp, paces the flushes.
 */
package com.bilibili.lib.infoeyes;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import app.player.HandlerFactory;
import com.bilibili.lib.infoeyes.EventCache.CachedFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件处理器
 * 处理事件列表并上传或缓存
 * <p/>
 * 实现EventReporter.ReportListener接口，处理上报结果
 */
class InfoEyesHandler implements EventReporter.ReportListener {
    @Nullable
    private static volatile InfoEyesHandler instance;

    // permission: android.permission.WAKE_LOCK
    @Nullable
    private WifiManager.WifiLock wifiLock;

    /**
     * At least 20, so a config value of 5 still gives 20.
     */
    private final int cacheLimit; // 本地未及时上传的事件数量容纳上限，单位:个
    /**
     * Clamped to 10–60 minutes: a config of 5 becomes 10, and 90 becomes 60.
     */
    private final int maxCacheAge; // 等待上报目录缓存项最大过期时间, 单位:分

    private EventCache cache;
    private EventReporter reporter;
    private long lastReportTime; // 上次丢入上报队列的时间点，单位:毫秒
    private Context context;

    public static InfoEyesHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (InfoEyesHandler.class) {
                if (instance == null) {
                    instance = new InfoEyesHandler(context);
                }
            }
        }
        return instance;
    }

    private EventCache createCache(Context context) {
        return new SqliteEventStore(context);
    }

    InfoEyesHandler(Context context) {
        // Keeps the application context, so the singleton holds no shorter-lived context.
        this.context = context.getApplicationContext();
        InfoEyesConfig config = InfoEyesCore.getInstance().getConfig();
        cacheLimit = Math.max(config.maxEvents, 20);
        maxCacheAge = Math.max(10, Math.min(60, config.maxAge));
        reporter = new EventReporter(this);
        cache = createCache(this.context);
        // Starts the timer at creation, so the first age checks count from here.
        lastReportTime = SystemClock.uptimeMillis();
    }

    void reportEvent(InfoEyesEvent event, boolean isLoopThread) {
        if (event != null) {
            List<InfoEyesEvent> events = new ArrayList<>();
            events.add(event);

            reportEvents(events, isLoopThread);
        }
    }

    /**
     * 事件上传入口
     * 注意，调动者应该在工作线程或者线程池中执行上报调度
     *
     * @param events  事件列表
     * @param isLoopThread 为 true 时不上传，仅写入缓存
     */
    void reportEvents(List<InfoEyesEvent> events, boolean isLoopThread) {
        InfoEyesConfig config = InfoEyesCore.getInstance().getConfig();
        // When the config is realtime, this must run where HandlerFactory.isCurrentThread(1)
        // holds, or it throws.
        if (!HandlerFactory.isCurrentThread(1) && config.realtime) {
            throw new RuntimeException("InfoEyesHandler should handle events in thread_report.");
        }

        if (isLoopThread || !NetworkUtils2.isNetworkConnected(context)) {
            if (events != null && !events.isEmpty()) {
                // Storing happens with the flag set, and no flush runs in this branch.
                cache.saveEvents(events, true);
            }
        } else {
            if (events != null) {
                dispatchEvents(events);
            }
            // The flush runs even when events is null.
            flushCache();
        }
    }

    /**
     * 分发事件：实时事件立即上报，其余事件分组上报或写入缓存
     *
     * @param events
     */
    @WorkerThread
    private void dispatchEvents(List<InfoEyesEvent> events) {
        // The scheduling notice covers every event, including those dropped below for having no
        // action.
        InfoEyesCore.getInstance().onEventsSchedule(events);
        if (NetworkUtils2.isNetworkConnected(context)) {
            // 将实时事件和非实时事件分开处理
            ArrayList<InfoEyesEvent> normalEvents = new ArrayList<>();
            ArrayList<InfoEyesEvent> realtimeEvents = new ArrayList<>();
            for (InfoEyesEvent event : events) {
                // 去除 空事件
                if (event.hasAction()) {
                    // In test mode every event counts as realtime.
                    if (isRealtimeEvent(event)) {
                        realtimeEvents.add(event);
                    } else {
                        normalEvents.add(event);
                    }
                }
            }
            if (!realtimeEvents.isEmpty()) {
                reporter.report(realtimeEvents);
            }
            // For example, 47 normal events give two sends of 20 and leave 7. Each group is copied
            // before its subList is cleared, and the clear removes those events from normalEvents.
            // lastReportTime is reset after each group.
            while (normalEvents.size() >= 20) {
                // 对事件进行分组上传
                List<InfoEyesEvent> segment = normalEvents.subList(0, 20);
                reporter.report(new ArrayList<>(segment));
                lastReportTime = SystemClock.uptimeMillis();
                segment.clear();
            }

            // 剩余的所有事件上传
            if (!normalEvents.isEmpty()) {
                // The leftovers are sent directly only when saveEvents reports 0.
                int saved = cache.saveEvents(normalEvents, true);
                if (saved == 0) reporter.report(normalEvents);
            }
        } else {
            // When offline, all events are stored, including ones without an action.
            cache.saveEvents(events, true);
        }
    }

    /**
     * 刷新磁盘缓存
     * 超过监控周期的状况下,不考虑网络类型上传
     * <p/>
     * 其余情况下,缓存超过上限或到期时,仅在非移动网络下上传
     * <p/>
     * 注意: 不要在主线程调用
     */
    @WorkerThread
    private void flushCache() {
        if (!NetworkUtils2.isNetworkConnected(context)) {
            return;
        }
        // If more than 1 minute has passed since the last report, stored files are taken with the
        // flag true and uploaded on any network type, without a Wi-Fi lock; lastReportTime is not
        // reset here.
        if (1 < TimeUtils.diffMinutes(lastReportTime, SystemClock.uptimeMillis())) {
            // 超过监控周期的状况下,不考虑网络类型上传
            CachedFile[] any = cache.takeCachedFiles(true);
            if (any != null && any.length > 0) {
                reportCachedFiles(any);
            }
        }
        CachedFile[] mobile = null;
        // The bulk path continues only when the cache has reached cacheLimit or lastReportTime is
        // more than maxCacheAge minutes old.
        if (cache.getCacheSize() < cacheLimit && !isCacheDue(lastReportTime)) {
            return;
        }
        try {
            // 强制立即检查网络条件并上传
            if (NetworkUtils2.isNetworkConnected(context) && !NetworkUtils2.isMobileConnected(context)) {
                // 只有非移动网络的状态下才上传
                mobile = cache.takeCachedFiles(false);
                if (mobile != null && mobile.length > 0) {
                    try {
                        // 锁定wifi后上报
                        acquireWifiLock();
                        reportCachedFiles(mobile);
                    } finally {
                        releaseWifiLock();
                    }
                }
            }
        } catch (OutOfMemoryError memErr) {
        } finally {
            lastReportTime = SystemClock.uptimeMillis();
            cache.trimCache();
        }
    }

    /**
     * 流式上传缓存文件
     * 注意：请在调用处申请或释放wifi-lock
     *
     * @param snapshot 待上报的缓存文件
     */
    private void reportCachedFiles(CachedFile[] snapshot) {
        ArrayList<InfoEyesEvent> events = new ArrayList<>();
        long timestamp = System.currentTimeMillis();
        // Every file is read with the same timestamp, and null entries are skipped. Events go out
        // in groups of 75, so 160 readable files give sends of 75, 75 and 10.
        for (CachedFile ref : snapshot) {
            if (ref != null) {
                try {
                    events.add(ref.readEvent(timestamp));
                    if (events.size() >= 75) {
                        reporter.report(events);
                        events.clear();
                    }
                } catch (InfoEyesException e) {
                    // A file that fails to read is deleted only for the listed codes; other
                    // failures leave it for a later flush.
                    if (shouldDeleteFile(e.getCode())) {
                        ref.delete();
                    }
                    DebugLog.logDebug("report cached files failed", e);
                }
            }
        }

        // 剩余的所有事件上传
        if (!events.isEmpty()) {
            reporter.report(events);
        }
    }

    // 这些错误码对应的缓存文件无法再上报，应删除
    private static boolean shouldDeleteFile(int code) {
        switch (code) {
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 2006:
            case 2007:
                return true;
        }
        return false;
    }

    private void acquireWifiLock() {
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm == null) return;
            wifiLock = wm.createWifiLock("WifiLock:InfoEyes");
            // The lock is reference counted, so every acquire needs a matching release.
            wifiLock.setReferenceCounted(true);
        }
        try {
            wifiLock.acquire();
        } catch (Exception e) {
            DebugLog.logDebug("lock wifi failed", e);
            // After a failed acquire the lock is dropped, so the next call creates a new one.
            wifiLock = null;
        }
    }

    private void releaseWifiLock() {
        try {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            DebugLog.logDebug("unlock wifi failed", e);
        }
        // Always cleared, so each flush builds its own lock.
        wifiLock = null;
    }

    //region Utilities

    private static boolean isRealtimeEvent(InfoEyesEvent event) {
        return InfoEyesManager.getInstance().isTestMode() || event.isRealtime();
    }

    private boolean isCacheDue(long event) {
        // True when more than maxCacheAge minutes have passed since the given uptime stamp.
        return maxCacheAge < TimeUtils.diffMinutes(event, SystemClock.uptimeMillis());
    }

    // 比当前时间晚一小时以上，或相差超过7天
    static boolean isTimeExpired(long time, long currentTime) {
        // With current time T, a time of T + 3600001 ms is expired, as is one more than 7 days
        // away in either direction, depending on how diffDays counts.
        return time > 3600000L + currentTime
                || 7L < TimeUtils.diffDays(time, currentTime);
    }

    //endregion

    // implements interface EventReporter.ReportListener
    @Override
    public void onReportResult(ReportResult2 result) {
        List<InfoEyesEvent> events = result.getEvents();
        if (events != null) {
            // Success calls saveAll and failure calls saveEvents with the flag set; what each does
            // to the store is up to the cache. Results without events skip this step.
            if (result.isSuccess()) {
                cache.saveAll(events);
            } else {
                cache.saveEvents(events, true);
            }
        }

        // statistics
        InfoEyesCore.getInstance().onEventsReport(result);

        // push extra params
        ReportStats stats = result.getStats();
        // Stats exist only when sendBatch got as far as building its stats, so early failures push
        // no extra params.
        if (stats != null) {
            InfoEyesCore.getInstance().setExtraParams(stats.getExtraParams());
        }
    }
}
