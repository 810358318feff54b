/*
 * Holds the current upload interval and batch size for neuron uploads, starting at the configured
 * base interval and maximum batch size. adjustForCongestion lengthens the interval with random
 * jitter and halves the batch; nothing here ever shortens or restores them.
 */
package com.bilibili.lib.neuron.internal.traffic;

import app.player.ConfigManager;
import app.player.TrafficConfig;

import java.util.Random;

import tv.danmaku.android.log.BLog;

public class TrafficPolicy {
    private final long baseInterval;
    private final long maxInterval;
    private final int maxBatchSize;
    private final int minBatchSize;
    private final int congestionThreshold;
    private final int jitterBound;
    private final boolean logEnabled;

    private long currentInterval;
    private int batchSize;

    /**
     * 创建流量控制策略
     */
    public TrafficPolicy() {
        TrafficConfig config = ConfigManager.getInstance().getTrafficConfig();
        // The config gives seconds; multiplying by 1000L makes the product a long, so large
        // settings cannot overflow int arithmetic.
        baseInterval = config.baseIntervalSec * 1000L;
        maxInterval = config.maxIntervalSec * 1000L;
        currentInterval = baseInterval;
        maxBatchSize = config.maxBatchSize;
        minBatchSize = config.minBatchSize;
        batchSize = maxBatchSize;
        congestionThreshold = config.congestionThreshold;
        // Jitter is bounded by half the base interval: with a base of 30 s, each step adds 30000
        // ms plus 0 to 14999 ms.
        jitterBound = (int) (baseInterval / 2);
        logEnabled = config.logEnabled;

        if (logEnabled) {
            BLog.i("neuron.traffic", "Traffic policy initial interval=" + currentInterval + ", batchSize=" + batchSize);
        }
    }

    /**
     * 延长上传间隔（加随机抖动，不超过上限后停止）并减半批量大小
     */
    public void adjustForCongestion(boolean condition, int byResult) {
        boolean poor = !condition;
        boolean overloaded = byResult >= congestionThreshold;
        if (!poor || !overloaded) {
            // The check happens before the increase, so one step can pass the maximum: at 100000
            // ms with a maximum of 120000 ms the interval becomes 130000 ms plus jitter, and then
            // stops growing.
            if (currentInterval < maxInterval) {
                currentInterval += baseInterval;
                currentInterval += new Random().nextInt(jitterBound);
            }
            // Integer halving can drop below the minimum and then stays there: 10 with a minimum
            // of 8 becomes 5.
            if (batchSize > minBatchSize) {
                batchSize = batchSize / 2;
            }
            if (logEnabled) {
                BLog.i("neuron.traffic", "Traffic policy updated by congestion interval=" + currentInterval + ", batchSize=" + batchSize);
            }
        }
    }

    public long getCurrentInterval() {
        return currentInterval;
    }

    public int getBatchSize() {
        return batchSize;
    }
}
