package com.bilibili.videodownloader.utils;

/**
 * Asks its listener, at each update, whether enough time has passed since the last report and
 * then has it report its speed.
 */
public class RebalanceMonitor {
    public interface RebalanceListener {
        boolean needsRebalance(long now, long lastRebalance);

        void reportSpeed();
    }

    private final RebalanceListener listener;
    private long lastRebalance;

    public RebalanceMonitor(RebalanceListener listener, long now) {
        this.listener = listener;
        this.lastRebalance = now;
    }

    public void update(long now) {
        if (listener.needsRebalance(now, lastRebalance)) {
            listener.reportSpeed();
            lastRebalance = now;
        }
    }
}
