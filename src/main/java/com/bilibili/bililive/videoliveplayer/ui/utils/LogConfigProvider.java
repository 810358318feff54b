/*
 * Reads remote configuration values with local fallbacks; feature switches are integer keys
 * treated as on only when they equal 1, so an absent key with its default of 0 means off.
 */
package com.bilibili.bililive.videoliveplayer.ui.utils;

import app.player.RemoteConfig;

public final class LogConfigProvider {

    /**
     * Only a NumberFormatException is swallowed and the caller's default returned; other
     * exceptions from RemoteConfig propagate.
     */
    public static int getInt(String key, int defaultValue) {
        try {
            defaultValue = RemoteConfig.getInstance().getInt(key, defaultValue);
        } catch (NumberFormatException ignored) {}
        return defaultValue;
    }

    /**
     * Unlike getInt, any exception falls back to the given default.
     */
    public static String getString(String key, String defaultValue) {
        try {
            defaultValue = RemoteConfig.getInstance().getString(key, defaultValue);
        } catch (Exception ignored) {}
        return defaultValue;
    }

    public static boolean isFollowRemindEnabled() {
        return getInt("live_room_follow_is_remind", 0) == 1;
    }

    public static int getFollowRemindInterval() {
        return getInt("live_room_follow_remind_interval", 0);
    }

    public static boolean isCapsuleEntranceShown() {
        return getInt("live_capsule_show_entrance", 0) == 1;
    }

    public static boolean isCapsuleUseWebview() {
        return getInt("live_capsule_use_webview", 0) == 1;
    }

    public static boolean isTakeVersionEnabled() {
        return getInt("live_param_take_version", 0) == 1;
    }

    public static String getUserInfoLog() {
        // The default is the text of an empty JSON array.
        return getString("live_log_user_info", "[]");
    }

    public static String getLevelInfoLog() {
        return getString("live_log_level_info", "[]");
    }
}
