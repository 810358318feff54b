package com.bilibili.opd.app.sentinel;

import android.util.SparseIntArray;

import java.util.List;

/**
 * A monitor's settings: per monitor type (1 duration, 2 count, 4 success rate, 8 error, 16 debug),
 * the percentage of events that are sent; the threshold is that percentage for a type without one.
 * Every event of a whitelisted user (mid) or device (client id) is sent. stackLength is the
 * number of stack frames that the module asks an error report to keep.
 */
public class SentinelConfigBuilder {
    int threshold;
    SparseIntArray rateMap = new SparseIntArray();
    Object successCallback;
    Object failureCallback;
    int stackLength;
    List<String> whitelistUsers;
    List<String> whitelistDevices;

    public static SentinelConfigBuilder newBuilder() {
        return new SentinelConfigBuilder();
    }

    public static SentinelConfigBuilder create() {
        return newBuilder();
    }

    public SentinelConfigBuilder setDebugStackLength(int stackLength) {
        return setStackLength(stackLength);
    }

    public SentinelConfigBuilder setSampleArray(SparseIntArray rateMap) {
        return setRateMap(rateMap);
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

    public SentinelConfigBuilder setStackLength(int stackLength) {
        this.stackLength = stackLength;
        return this;
    }

    public SentinelConfigBuilder setWhitelist(List<String> users, List<String> devices) {
        this.whitelistUsers = users;
        this.whitelistDevices = devices;
        return this;
    }

    boolean isWhitelisted(String userId, String clientId) {
        return (whitelistUsers != null && whitelistUsers.contains(userId))
                || (whitelistDevices != null && whitelistDevices.contains(clientId));
    }

    public SentinelConfigBuilder build() {
        return this;
    }
}
