/*
 * Holds one app key in a static field; it reads null until set.
 */
package com.bilibili.api;

public class AppKeyStore {
    private static String appKey;

    public static void setAppKey(String appKey) {
        AppKeyStore.appKey = appKey;
    }

    public static String getAppKey() {
        return AppKeyStore.appKey;
    }
}
