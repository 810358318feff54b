/*
 * Keeps one device id in a static field for process-wide reads; null until set.
 */
package com.bilibili.api;

public class DeviceIdStore {
    private static String deviceId;

    public static void setDeviceId(String deviceId) {
        DeviceIdStore.deviceId = deviceId;
    }

    public static String getDeviceId() {
        return DeviceIdStore.deviceId;
    }
}
