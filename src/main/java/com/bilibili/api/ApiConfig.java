package com.bilibili.api;

/** The app's API configuration under the name that some callers use; see {@link BiliConfig}. */
public final class ApiConfig {
    private ApiConfig() {
    }

    public static String getAppKey() {
        return BiliConfig.getAppKey();
    }

    public static int getBuildNumber() {
        return BiliConfig.getBuildNumber();
    }

    public static String getChannel() {
        return BiliConfig.getChannel();
    }
}
