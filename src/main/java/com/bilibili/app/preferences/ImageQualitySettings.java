/*
 * Decides whether images load in HD from a stored quality choice and the current network type, and
 * mirrors the result into a boolean preference. A static listener on NetworkMonitor updates the
 * network type, and the settings-screen listener updates the quality choice; either one then
 * recomputes the flag. The nested loader fills both values lazily on its first query. Until that
 * happens, or until a listener fires, isHd keeps its default of false.
 */
package com.bilibili.app.preferences;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import app.player.NetworkMonitor;
import app.player.PrefsHelper;

import com.bilibili.base.BiliContext;
import com.bilibili.xpref.XprefManager;
import com.facebook.common.internal.Supplier;

import tv.danmaku.android.util.StringParseUtils;

public class ImageQualitySettings {
    private static boolean isHd;
    private static int quality = 0;
    private static int qualityType;

    static {
        NetworkMonitor.getInstance().addListener(new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(int newNetworkType) {
                // Type 3 is ignored, so qualityType and the flag keep the values from the previous
                // network type.
                if (newNetworkType != 3) {
                    qualityType = newNetworkType;
                    refreshQuality();
                }
            }
        });
    }

    static void refreshQuality() {
        updateHdFlag();
    }

    /**
     * Reached only through create; the listener is attached only when the fragment actually
     * contains the image quality preference.
     */
    private ImageQualitySettings(final PreferenceFragmentCompat activity) {
        Preference p = activity.findPreference(activity.getString(R.string.pref_image_quality_key));
        if (p != null) {
            p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String valuestr = (String) newValue;
                    // Returning true below lets the framework persist the new string, and that
                    // stored string is what initialize parses on a later start.
                    int newQ = StringParseUtils.parseInt(valuestr);
                    quality = newQ;
                    refreshQuality();
                    return true;
                }
            });
        }
    }

    public static class ImageQualityLoader implements Supplier {
        /**
         * Static, so every loader instance shares it; reset makes the next query reread the stored
         * quality and the network type.
         */
        private static boolean initialized = false;

        @Override
        public Object get() {
            return isHdQuality();
        }

        public Boolean isHdQuality() {
            if (!initialized) {
                initialize();
            }
            return ImageQualitySettings.isHd;
        }

        private static void initialize() {
            initialized = true;
            Context ctx = BiliContext.getApplication();
            if (ctx != null) {
                // When nothing is stored, the default "0" parses to quality 0, which counts as HD.
                ImageQualitySettings.quality = StringParseUtils.parseInt(XprefManager.getSharedPreferences(ctx,
                        "bili_main_settings_preferences").getString(
                        ctx.getString(R.string.pref_image_quality_key),
                        "0"));
            } else {
                ImageQualitySettings.quality = 0;
            }
            ImageQualitySettings.qualityType = NetworkMonitor.getInstance().getNetworkType();
            ImageQualitySettings.refreshQuality();
        }

        public static void reset() {
            initialized = false;
        }
    }

    public static ImageQualitySettings create(PreferenceFragmentCompat activity) {
        return new ImageQualitySettings(activity);

    }

    private static void updateHdFlag() {
        // Worked cases: quality 0 is HD on any network; quality 2 with qualityType 1 is HD, but
        // quality 2 with type 2 is not; any other quality is never HD.
        isHd = quality == 0 || (quality == 2 && qualityType == 1);
        // Runs on every refresh, so the "bili_quality" store always holds the last computed value
        // under IS_QUALITY_HD.
        PrefsHelper.putBoolean(BiliContext.getApplication(), "bili_quality", "IS_QUALITY_HD", isHd);
    }

}
