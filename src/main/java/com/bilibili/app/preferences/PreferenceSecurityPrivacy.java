/*
 * Holds the preference fragments of the security and privacy area. The first inflates its screen
 * and removes the device manager category when the app setting turns that feature off. The
 * shopping info fragment inflates a short list and handles taps itself: two known keys open fixed
 * URIs through RouteLauncher, and any other key is left to the base class.
 */
package com.bilibili.app.preferences;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.text.TextUtils;

import com.bilibili.app.preferences.utils.RouteLauncher;
import com.bilibili.lib.ui.BasePreferenceFragment;
import tv.danmaku.bili.AppSettings;

/**
 * Contains multiple PreferenceFragment relate to settings security and privacy.
 * <p></p>
 */

@Keep
public final class PreferenceSecurityPrivacy {

    @Keep
    public static class SecurityPrivacySettingFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.security_privacy_preference);
            // Hide the device manager category when it is disabled
            if (!AppSettings.isDeviceManagerEnabled()) {
                // The category is looked up only when it has to be removed; a missing category is
                // ignored.
                final PreferenceGroup categoryDeviceManager =
                        (PreferenceGroup) findPreference(
                                getString(R.string.pref_key_category_device_manager));
                if (categoryDeviceManager != null) {
                    getPreferenceScreen().removePreference(categoryDeviceManager);
                }
            }
        }
    }

    // 收货信息
    @Keep
    public static class ShoppingInfoSettingFragment extends BasePreferenceFragment {
        /**
         * Opened when the shopping address entry is tapped.
         */
        private static final String URI_ADDRESS = "https://mall.shop.example/addresslist.html?noTitleBar=1&isFromMy=1";
        /**
         * Opened when the buyer info entry is tapped.
         */
        private static final String URI_USER_INFO = "bilibili://mall/buyer/list?msource=passport";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.shopping_info_preference);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            FragmentActivity activity = getActivity();
            // Without an activity there is nothing to launch into, so the tap gets only the
            // default handling.
            if (activity == null) {
                return super.onPreferenceTreeClick(preference);
            }

            // The base class handles the tap first, and its result is returned unchanged for keys
            // not matched below.
            boolean isProcessed = super.onPreferenceTreeClick(preference);
            final String key = preference.getKey();
            if (TextUtils.equals(key, getString(R.string.pref_key_shopping_address))) {
                Uri uriAddress = Uri.parse(URI_ADDRESS);
                RouteLauncher.openUri(activity, uriAddress, true);
                // Both known keys report the tap as handled, whatever the base class returned.
                isProcessed = true;
            } else if (TextUtils.equals(key, getString(R.string.pref_key_shopping_user_info))) {
                Uri uriUserInfo = Uri.parse(URI_USER_INFO);
                RouteLauncher.openUri(activity, uriUserInfo, true);
                isProcessed = true;
            }

            return isProcessed;
        }
    }
}
