/*
 * Reads and writes player preferences through SharedPrefsStore and MainSettingsStore, grouped into
 * playback, danmaku and miscellaneous settings. Most keys come from string resources and some are
 * literal strings. The top-level helpers resolve resource ids to keys, and getIntCompat recovers
 * integers stored as strings. Two settings, PlaybackSettings.enabled and
 * DanmakuSettings.maskEnabled, live only in static fields, so they are shared across the process
 * and return to their initial values when it restarts.
 */
package app.player;

import android.content.Context;
import android.support.annotation.StringRes;

import tv.danmaku.android.log.BLog;

public class PlayerSettings {

    /**
     * Constant false; no stored or in-memory state affects it.
     */
    public static boolean isDisabled() {
        return false;
    }

    public static int getInt(Context context, String name, int defValue) {
        return SharedPrefsStore.getInstance().getInteger(context, name, defValue);
    }

    public static boolean getBoolean(Context context, String name, boolean defValue) {
        return SharedPrefsStore.getInstance().getBoolean(context, name, defValue);
    }

    public static boolean contains(Context context, String name) {
        return SharedPrefsStore.getInstance().contains(context, name);
    }

    /**
     * The resource id is turned into its key string through the context before reading, so the
     * context must be non-null here.
     */
    public static int getIntRes(Context context, @StringRes int resId, int defValue) {
        return getInt(context, context.getString(resId), defValue);
    }

    public static boolean getBooleanRes(Context context, @StringRes int resId, boolean defValue) {
        return SharedPrefsStore.getInstance().getBooleanRes(context, resId, defValue);
    }

    /**
     * The mask, pink-dot, subtitle-switch and danmaku-recommend setters all write through this one
     * call to the store's hasBoolean.
     */
    public static void setBoolean(Context context, String key, Boolean value) {
        SharedPrefsStore.getInstance().hasBoolean(context, key, value);
    }

    public static String getStringRes(Context context, @StringRes int resId, String defValue) {
        return SharedPrefsStore.getInstance().getStringRes(context, resId, defValue);
    }

    /**
     * Tries an integer read first; if the store throws ClassCastException because the value is
     * stored under another type, it rereads the same key as a string and parses it. For example, a
     * stored "16" yields 16, while a stored "abc" yields defValue.
     */
    private static int getIntCompat(Context context, @StringRes int resId, int defValue) {
        try {
            return PlayerSettings.getIntRes(context, resId, defValue);
        } catch (ClassCastException e) {
            BLog.w("PlayerSettings", "try to read a int value from string preference.");
            String value = PlayerSettings.getStringRes(context, resId, String.valueOf(defValue));
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e2) {
                return defValue;
            }
        }
    }

    public static class PlaybackSettings {
        public static int getVoutViewType(Context context) {
            return MainSettingsStore.getInstance().getIntSafe(context, R.string.pref_key_VoutViewType, 0);
        }

        /**
         * Written as an integer; getMediaSource also accepts a string form through getIntCompat.
         */
        public static void setMediaSource(Context context, int mediaSource) {
            SharedPrefsStore.getInstance().putIntegerRes(context, R.string.pref_player_mediaSource_key, mediaSource);
        }

        public static int getMediaSource(Context context) {
            return getIntCompat(context, R.string.pref_player_mediaSource_key, 0);
        }

        public static void setMediaSourceAutoSwitch(Context context, boolean autoSwitch) {
            SharedPrefsStore.getInstance().putBooleanRes(context, R.string.pref_player_mediaSource_auto_switch, autoSwitch);
        }

        public static boolean isMediaSourceAutoSwitch(Context context) {
            // True when the stored flag is set or TeenagerModeManager enables the player module;
            // in either case getExpectedQuality always requests 32.
            return SharedPrefsStore.getInstance().getBooleanRes(context, R.string.pref_player_mediaSource_auto_switch, false) || PlayerParamsHelper3.isPlayerFeatureEnabled();
        }

        /**
         * The choice is stored as text (a list preference) or, migrated, as a number; an
         * unparseable string yields 0.
         */
        public static int getCodecMode(Context context) {
            // Starting at 0 means a NumberFormatException from the store leaves the default in
            // place.
            int codecMode = 0;
            try {
                codecMode = MainSettingsStore.getInstance().getIntSafe(context, R.string.pref_player_codecMode_key, 0);
            } catch (NumberFormatException e) {
                // fall back to original value
            }
            return codecMode;
        }

        public static int getSkipLoopFilter(Context context) {
            return MainSettingsStore.getInstance().getIntSafe(context, R.string.pref_player_ffmpegSkipLoopFilter_key, 0);
        }

        public static boolean isLandscapePlaying(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_landscape_playing, false);
        }

        public static boolean isAutoPlay(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_auto_play, true);
        }

        public static boolean isBackgroundMusicEnabled(Context context) {
            // The same literal key and store that applyPreferences reads through its ConfigReader
            // for the background-music bundle flag.
            return getBoolean(context, "pref_player_enable_background_music", false);
        }

        public static boolean isHttpsSafe(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_player_https_safe_key, false);
        }

        public static boolean isResolveBiliCdn(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_resolve_bili_cdn_play, false);
        }

        public static boolean isGifScreenshot(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_player_gif_screenshot, true);
        }

        public static boolean isSidebarRecommend(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_player_sidebar_recommend, true);
        }

        public static boolean isKvoEnabled(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_player_kvo_enabled, true);
        }

        public static void setDanmakuRecommend(Context context, boolean isDanmakuRecommend) {
            // This literal key spelling must match the one in isDanmakuRecommend, which defaults
            // to true when the key is unset.
            setBoolean(context, "pref_key_player_enable_danmaku_recommand_switch", isDanmakuRecommend);
        }

        public static boolean isDanmakuRecommend(Context context) {
            return getBoolean(context, "pref_key_player_enable_danmaku_recommand_switch", true);
        }

        public static boolean isLocked(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_player_lock, true);
        }

        public static boolean isRotateEnabled(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_player_rotate, true);
        }

        public static boolean isResizeEnabled(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_player_resize, true);
        }

        public static boolean isFollowGuide(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_player_follow_guide, true);
        }

        /**
         * Held in memory only and true at process start; its setter and getter ignore their
         * context arguments.
         */
        private static boolean enabled = true;

        public static void setEnabled(Context context, boolean enabled) {
            PlaybackSettings.enabled = enabled;
        }

        public static boolean isEnabled(Context context) {
            return PlaybackSettings.enabled;
        }
    }

    public static class DanmakuSettings {
        public static boolean isHideByDefault(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_danmaku_hide_by_default, false);
        }

        public static boolean isBlockBottom(Context context) {
            // Block bottom, block top and forced GPU rendering are read from SharedPrefsStore,
            // while most other danmaku flags here come from MainSettingsStore.
            return PlayerSettings.getBooleanRes(context, R.string.pref_key_danmaku_block_bottom, false);
        }

        public static boolean isBlockTop(Context context) {
            return PlayerSettings.getBooleanRes(context, R.string.pref_key_danmaku_block_top, false);
        }

        public static boolean isForceGpuRender(Context context) {
            return PlayerSettings.getBooleanRes(context, R.string.pref_key_danmaku_force_gpu_render, false);
        }

        public static boolean isMonospaced(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_danmaku_Monospaced, true);
        }

        public static boolean isBoldStyle(Context context) {
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_danmaku_style_bold, false);
        }

        @Deprecated
        public static int getMaxOnScreen(Context context) {
            // Returns -1 when unset, and a number stored as a string is parsed through
            // getIntCompat.
            return PlayerSettings.getIntCompat(context, R.string.pref_key_danmaku_max_on_screen, -1);
        }

        @Deprecated
        public static void setMaxOnScreen(Context context, int maxOnScreen) {
            SharedPrefsStore.getInstance().putIntegerRes(context, R.string.pref_key_danmaku_max_on_screen, maxOnScreen);
        }

        public static int getTextStyle(Context context) {
            // A missing text style is returned as -1.
            return MainSettingsStore.getInstance().getIntSafe(context, R.string.pref_key_danmaku_text_style, -1);
        }

        public static boolean getMask(Context context, boolean defValue) {
            // A null context returns false rather than defValue, unlike isSubtitleSwitch, which
            // returns defValue.
            if (context == null) {
                return false;
            }
            return PlayerSettings.getBoolean(context, context.getResources().getString(R.string.pref_key_danmaku_mask), defValue);
        }

        public static boolean isMask(Context context) {
            if (context == null) {
                return false;
            }
            String key = context.getResources().getString(R.string.pref_key_danmaku_mask);
            // Reports whether the mask key exists at all, not its stored value; getMask reads the
            // value.
            return PlayerSettings.contains(context, key);
        }

        public static void setMask(Context context, boolean mask) {
            if (context == null) {
                return;
            }
            PlayerSettings.setBoolean(context, context.getResources().getString(R.string.pref_key_danmaku_mask), mask);
        }

        /**
         * In memory only and false until setMaskEnabled is called; it is independent of the
         * persisted mask key.
         */
        private static boolean maskEnabled;

        public static void setMaskEnabled(boolean enabled) {
            DanmakuSettings.maskEnabled = enabled;
        }

        public static boolean isMaskEnabled() {
            return DanmakuSettings.maskEnabled;
        }

        public static boolean isPinkDotEnabled(Context context, boolean defValue) {
            // A null context gives false, whatever defValue is.
            if (context == null) {
                return false;
            }
            return PlayerSettings.getBoolean(context, context.getResources().getString(R.string.pref_key_danmaku_pink_dot), defValue);
        }

        public static void clearPinkDot(Context context) {
            if (context != null) {
                // Clearing stores false rather than removing the key, so later reads see false
                // instead of their default.
                PlayerSettings.setBoolean(context, context.getResources().getString(R.string.pref_key_danmaku_pink_dot), false);
            }
        }

        /**
         * Uses a literal key; applySubtitleLanguage passes a default of true, so an unset switch
         * counts as on.
         */
        public static boolean isSubtitleSwitch(Context context, boolean defValue) {
            if (context != null) {
                return PlayerSettings.getBoolean(context, "danmaku_subtitle_switch", defValue);
            }
            return defValue;
        }

        public static void setSubtitleSwitch(Context context, boolean isOn) {
            if (context != null) {
                PlayerSettings.setBoolean(context, "danmaku_subtitle_switch", isOn);
            }
        }
    }

    public static class MiscSettings {

        public static boolean isHideNavigation(Context context) {
            // The default comes from a boolean resource that is evaluated before the read, so the
            // context must be non-null even when a value is stored.
            return MainSettingsStore.getInstance().getBooleanRes(context, R.string.pref_key_hide_navigation,
                    context.getResources().getBoolean(R.bool.pref_key_hide_navigation_def_value));
        }

        public static int getNotificationStyle(Context context) {
            // A missing notification style is returned as 0.
            return MainSettingsStore.getInstance().getIntSafe(context, R.string.pref_background_music_notification_style_key, 0);
        }

    }

}
