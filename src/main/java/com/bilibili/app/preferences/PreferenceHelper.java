/*
 * Provides typed getters and setters over the "bili_main_settings_preferences" store. The
 * resource-id variants resolve the key with Context.getString and delegate to the plain-key
 * methods. Nested classes build named settings (auto-play, splash, push, download) on these
 * helpers. The push-disabled check and the download media source instead use the one-argument
 * XprefManager overload on the application context, not the named store. Writes use apply(), so
 * the in-memory value changes at once and the disk write happens asynchronously.
 */
package com.bilibili.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.bilibili.xpref.XprefManager;

public class PreferenceHelper {

    /**
     * The store is looked up by name on every call; nothing is cached here.
     */
    public static int getIntPref(Context c, String pref, int defaultVal) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(c, "bili_main_settings_preferences");
        return prefs.getInt(pref, defaultVal);
    }

    public static boolean getBooleanPref(Context c, String pref, boolean defaultVal) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(c, "bili_main_settings_preferences");
        return prefs.getBoolean(pref, defaultVal);
    }

    public static String getStringPref(Context c, String pref, String defaultVal) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(c, "bili_main_settings_preferences");
        return prefs.getString(pref, defaultVal);
    }

    /**
     * The default comes back only when the key is absent; a value stored under this key with
     * another type makes SharedPreferences.getInt throw ClassCastException.
     */
    public static int getIntPrefRes(Context c, @StringRes int prefResKey, int defaultVal) {
        return getIntPref(c, c.getString(prefResKey), defaultVal);

    }

    public static boolean getBooleanPrefRes(Context c, @StringRes int prefResKey, boolean defaultVal) {
        return getBooleanPref(c, c.getString(prefResKey), defaultVal);
    }

    public static String getStringPrefRes(Context c, @StringRes int prefResKey, String defaultVal) {
        return getStringPref(c, c.getString(prefResKey), defaultVal);
    }

    public static void putBooleanPref(Context c, String pref, boolean val) {
        SharedPreferences shp = XprefManager.getSharedPreferences(c, "bili_main_settings_preferences");
        SharedPreferences.Editor sh = shp.edit();
        // apply() reports no success or failure, so callers cannot tell whether the disk write
        // succeeded.
        sh.putBoolean(pref, val).apply();
    }

    public static void putStringPref(Context c, String pref, String val) {
        SharedPreferences shp = XprefManager.getSharedPreferences(c, "bili_main_settings_preferences");
        SharedPreferences.Editor sh = shp.edit();
        sh.putString(pref, val).apply();
    }

    public static void putBooleanPrefRes(Context c, @StringRes int prefResKey, boolean val) {
        putBooleanPref(c, c.getString(prefResKey), val);
    }

    public static void putStringPrefRes(Context c, @StringRes int prefResKey, String val) {
        putStringPref(c, c.getString(prefResKey), val);
    }

    public static class AutoPlaySettings {

        public static boolean isAutoPlay(Context c) {
            // Auto-play counts as on until the user sets it otherwise.
            return getBooleanPrefRes(c, R.string.pref_key_auto_play, true);
        }
    }

    public static class GeneralSettings {
        public static boolean isPushDisabled(Context c){
            // Reads through the one-argument XprefManager overload on the application context, not
            // through the named settings store that getBooleanPrefRes uses.
            SharedPreferences shp = XprefManager.getSharedPreferences(c.getApplicationContext());
            return shp.getBoolean(c.getString(R.string.pref_key_disable_push), false);
        }

        public static boolean isSplashDisabled(Context c){
            return getBooleanPrefRes(c, R.string.pref_key_disable_splash, false);
        }

        public static void setSplashDisabled(Context c, boolean disabled){
            putBooleanPrefRes(c, R.string.pref_key_disable_splash, disabled);
        }

        public static int getDownloadMediaSource(Context context) {
            // Falls back to 16 when nothing is stored; setDownloadMediaSource writes through the
            // same overload and the same key.
            return XprefManager.getSharedPreferences(
                    context.getApplicationContext()).getInt(
                    context.getString(R.string.pref_download_mediaSource_key),
                    16
            );
        }

        public static void setDownloadMediaSource(Context context, int type) {
            XprefManager.getSharedPreferences(
                    context.getApplicationContext()).edit().putInt(
                    context.getString(R.string.pref_download_mediaSource_key),
                    type).apply();
        }
    }

    public static class DownloadSettings {

        public static String getDownloadFolder(Context c) {
            // An empty string means no custom folder, and getValidDownloadStorage treats it that
            // way.
            return getStringPrefRes(c, R.string.pref_key_download_custom_folder, "");
        }

        public static void setDownloadFolder(Context c, String downloadFolder) {
            putStringPrefRes(c, R.string.pref_key_download_custom_folder, downloadFolder);
        }

        public static boolean isAutoStartDownload(Context c) {
            // Automatic start counts as enabled until the user turns it off.
            return getBooleanPrefRes(c, R.string.pref_key_download_enable_auto_start, true);
        }

        /**
         * Returns the preference key of the download storage setting.
         */
        public static String getDownloadStorage(Context c) {
            return c.getString(R.string.pref_key_download_storage);
        }

        /**
         * Storage 3 (custom folder) is only valid with a non-empty folder; 1 and 2 pass through, anything else falls back to 1.
         */
        public static int getValidDownloadStorage(Context c) {
            // Traces: stored 3 with folder "" gives 1, and stored 3 with a non-empty folder gives
            // 3. Stored 2 gives 2, stored 0 or 7 gives 1, and a missing key uses the default 1.
            int pref = getIntPrefRes(c, R.string.pref_key_download_storage, 1);
            if (pref == 3) {
                return TextUtils.isEmpty(getDownloadFolder(c)) ? 1 : pref;
            }
            if (pref == 1 || pref == 2) {
                return pref;
            }
            return 1;
        }
    }
}
