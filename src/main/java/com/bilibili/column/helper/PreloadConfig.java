/*
 * Reads the column's preload and share-image switches from RemoteConfig, each with a local
 * default: preload on, network "wifi_only", the tm preload off and share image on.
 */
package com.bilibili.column.helper;

import app.player.RemoteConfig;

public class PreloadConfig {
    public static boolean isPreloadEnabled() {
        return getConfigInt("column_turn_on_preload", 1) == 1;
    }

    public static String getPreloadNetwork() {
        return getConfigString("column_turn_on_preload_network", "wifi_only");
    }

    public static boolean isPreloadTmEnabled() {
        return getConfigInt("column_turn_on_preload_tm", 0) == 1;
    }

    public static boolean isShareImageEnabled() {
        return getConfigInt("article_turn_on_share_image", 1) == 1;
    }

    private static String getConfigString(String key, String defaultValue) {
        return RemoteConfig.getInstance().getString(key, defaultValue);
    }

    private static int getConfigInt(String key, int defaultValue) {
        try {
            return RemoteConfig.getInstance().getInt(key, defaultValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
