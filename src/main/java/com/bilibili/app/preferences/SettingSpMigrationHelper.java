/*
 * Moves a fixed list of setting keys from the default Xpref SharedPreferences into the one named
 * "bili_main_settings_preferences". It takes a snapshot of the old file once, then for each listed
 * key that is present it stages a removal from the old file and a put of the same type into the
 * new one. A completion flag is then written to the new file, and both editors are applied, old
 * first.
 */
package com.bilibili.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.xpref.XprefManager;

import java.util.Map;

import tv.danmaku.android.log.BLog;

public class SettingSpMigrationHelper {

    /**
     * Only these keys are moved; any other key stays in the old file.
     */
    private static final String[] migratedKeys = {
            "pref_player_ffmpegSkipLoopFilter_key",
            "pref_image_quality_key",
            "DanmakuTextStyle",
            "VoutViewType",
            "pref_player_codecMode_key",
            "DownloadCustomFolder",
            "DownloadStorage",
            "pref_background_music_notification_style_key",
            "pref_player_completion_action_key3",
            "pref_live_short_video_wifi_auto_play",
            "DisableSplash",
            "pref_player_https_safe_key",
            "PlayerRotate",
            "PlayerLock",
            "Auto_play",
            "pref_player_kvo_enabled",
            "DownloadAutoStart",
            "pref_timeline_night_mode",
            "DanmakuStyleBold",
            "DanmakuMonospaced",
            "pref_player_aoutOpenSLES_key",
            "Landscape_playing",
            "live_float_window_is_open",
            "PlayerResize",
            "HideNavigation",
            "EnableWifiAutoUpdate",
            "DanmakuHideByDefault",
            "PlayerSidebarRecommend",
            "ResolveBiliCdnPlay",
            "FollowdUserNotify",
            "GifScreenShot",
            "pref_live_short_video_auto_play_next",
            "danmaku_block_guest",
            "pref_inline_auto_play"
    };

    public static void migrateSettings(Context context) {
        BLog.d("SettingSpMigrationHelper", "starting sp migration");

        SharedPreferences oldPrefs = XprefManager.getSharedPreferences(context);
        // The snapshot is taken before any edit, so staged removals do not affect the lookups
        // below.
        Map<String, ?> prefsMap = oldPrefs.getAll();
        SharedPreferences.Editor oldEditor = oldPrefs.edit();
        SharedPreferences newPrefs = XprefManager.getSharedPreferences(context,
                "bili_main_settings_preferences");
        SharedPreferences.Editor newEditor = newPrefs.edit();
        for (String key : migratedKeys) {
            // Keys absent from the old file are skipped, so running this again only moves keys
            // that have reappeared there.
            if (prefsMap.containsKey(key)) {
                Object value = prefsMap.get(key);
                // The removal is only staged; neither file changes until the apply calls at the
                // end.
                oldEditor.remove(key);
                if (value instanceof String) {
                    newEditor.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    newEditor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    newEditor.putInt(key, (int) value);
                } else if (value instanceof Float) {
                    newEditor.putFloat(key, (float) value);
                } else if (value instanceof Long) {
                    newEditor.putLong(key, (Long) value);
                }
            }
        }
        // Written even when no listed key was present; this method never reads the flag itself.
        newEditor.putBoolean("has_finish_migration", true);
        // apply writes each file asynchronously, and the two commits are not atomic together.
        oldEditor.apply();
        newEditor.apply();
    }
}
