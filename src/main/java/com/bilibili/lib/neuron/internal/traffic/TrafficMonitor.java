/*
 * Process-wide singleton that counts upload requests and their bytes in memory and keeps a daily
 * byte total loaded from NeuronPrefs. Once setPersistStats(true) is called, each recordRequest
 * also updates that daily total and saves it back, so it survives restarts while the other
 * counters start from zero.
 */
package com.bilibili.lib.neuron.internal.traffic;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.player.ConfigManager;
import app.player.NeuronPrefs;

import tv.danmaku.android.log.BLog;

@WorkerThread
public final class TrafficMonitor {
    private final NeuronPrefs statsStore = new NeuronPrefs();
    /**
     * Loaded once when the singleton is built; field initializers run before the constructor body,
     * so the constructor's log already sees these values.
     */
    @NonNull private final NetworkStats networkStats = statsStore.readNetworkStats();
    private final boolean logEnabled;

    private long totalBytes;
    private int totalRequests;
    private long failedBytes;
    private int failedRequests;
    private long lastRequestTime;
    private boolean persistStats;

    private TrafficMonitor() {
        logEnabled = ConfigManager.getInstance().getTrafficConfig().logEnabled;
        if (logEnabled) {
            BLog.ifmt("neuron.statistics", "Statistics init mobile stats ts=%d, bytes=%d.",
                    networkStats.timestamp, networkStats.bytes);
        }
    }

    /**
     * Integer percentage of requests that did not fail, truncated: 7 successes out of 9 gives 700
     * / 9 = 77.
     */
    public int getSuccessRate() {
        return (totalRequests - failedRequests) * 100 / totalRequests;
    }

    /**
     * Holder idiom: the instance is built on the first call, and the JVM's class initialization
     * makes that creation happen once.
     */
    @NonNull public static final TrafficMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Every request adds to the totals and a failed one also to the failed counters; only requests
     * with isMobile false update lastRequestTime.
     */
    public void recordRequest(boolean isMobile, boolean succeed, int bytes) {
        if (!isMobile) {
            lastRequestTime = System.currentTimeMillis();
        }
        totalBytes += bytes;
        ++totalRequests;

        // The persisted daily total takes the bytes of every recorded request, whether or not it
        // was on mobile.
        if (persistStats) {
            networkStats.updateWDateCheck(bytes);
            statsStore.saveNetworkStats(networkStats);
        }

        if (!succeed) {
            ++failedRequests;
            failedBytes += bytes;
        }

        if (logEnabled) {
            BLog.v("neuron.statistics",
                    "Update statistics, mTotalBytes=" + totalBytes + ", mFailedBytes=" + failedBytes
                            + ", mTotalRequests=" + totalRequests + ", mFailedRequests=" + failedRequests);
        }
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public long getStoredBytes() {
        return networkStats.bytes;
    }

    /**
     * Persisting is off until this is called; returns this so calls can be chained after
     * getInstance.
     */
    public TrafficMonitor setPersistStats(boolean persist) {
        persistStats = persist;
        return this;
    }

    private static class SingletonHolder {
        private static final TrafficMonitor INSTANCE = new TrafficMonitor();
    }
}
