package com.bilibili.opd.app.sentinel;

import android.util.SparseIntArray;

/**
 * A monitor's settings: per monitor type (1 duration, 2 count, 4 success rate, 8 error, 16 debug),
 * the percentage of events that are sent; the threshold is that percentage for a type without one.
 */
public class SentinelConfigBuilder {
    int threshold;
    SparseIntArray rateMap = new SparseIntArray();
    Object successCallback;
    Object failureCallback;

    public static SentinelConfigBuilder newBuilder() {
        return new SentinelConfigBuilder();
    }

    public SentinelConfigBuilder setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public SentinelConfigBuilder setRateMap(SparseIntArray rateMap) {
        this.rateMap = rateMap;
        return this;
    }

    public SentinelConfigBuilder setCallbacks(Object successCallback, Object failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        return this;
    }

    public SentinelConfigBuilder build() {
        return this;
    }
}
