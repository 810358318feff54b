/*
 * Stores per-account settings in the shared preferences file "bili_main_settings_preferences",
 * with each key prefixed by the account mid. getWatermarkSetting reads the current account's
 * watermark value, or "disable" when that is not possible. The watermark fragment saves the chosen
 * radio value under the account-scoped key and preselects the stored value. The general settings
 * fragment copies that value into the unprefixed key, stops auto play when its Wi-Fi switch is
 * turned off, and shows or hides a remotely configured entry. isFollowingDynamicEnabled asks the
 * teenager-mode manager about "following".
 */
package com.bilibili.bplus.following.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.preference.Preference;
import android.text.TextUtils;

import base.AppResources8;
import app.player.AutoPlayFragmentHolder;
import app.player.RemoteConfig;
import app.player.TeenagerModeManager;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.ui.BasePreferenceFragment;
import com.bilibili.xpref.XprefManager;

import tv.danmaku.bili.widget.preference.RadioButtonPreference;
import tv.danmaku.bili.widget.preference.RadioGroupPreference;

public class DynamicSettings {

    /**
     * The stored key is mid and key joined as text, so mid 123 with key "wm" is saved as "123wm".
     * apply queues the write without waiting for it to finish.
     */
    public static void saveSetting(long mid, String key, String value) {
        XprefManager.getSharedPreferences(BiliContext.getApplication(), "bili_main_settings_preferences").edit().putString(mid + key, value).apply();
    }

    /**
     * Returns defValue when nothing is stored under the joined key.
     */
    public static String getSetting(long mid, String key, String defValue) {
        return XprefManager.getSharedPreferences(BiliContext.getApplication(), "bili_main_settings_preferences").getString(mid + key, defValue);
    }

    /**
     * "disable" is returned when no one is logged in or there is no account info. Otherwise the
     * result is the account's stored value, with "disable" as its default too.
     */
    public static String getWatermarkSetting(Context context) {
        String setting = "disable";
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            AccountInfo info = BiliAccount.getInstance(context).getAccountInfo2();
            if (info != null) {
                setting = getSetting(info.getMid(), context.getResources().getString(AppResources8.StringRes2.pref_key_image_watermark_settings), "disable");
            }
        }
        return setting;
    }

    @Keep
    public static class WatermarkSettingsPrefFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(AppResources8.XmlRes.dynamic_watermark_settings_preferences);
            // The cast requires the preference for this key in the XML resource to be a
            // RadioGroupPreference.
            RadioGroupPreference pref = (RadioGroupPreference) findPreference(getString(AppResources8.StringRes2.pref_key_image_watermark_settings));
            pref.setRadioChangeListener(new RadioGroupPreference.RadioChangeInterceptor() {
                @Override
                public boolean interceptSelection(RadioGroupPreference group, RadioButtonPreference radio) {
                    String value = radio.getGroupValue();
                    AccountInfo info = BiliAccount.getInstance(getContext()).getAccountInfo2();
                    // Without account info the choice is not saved.
                    if (info != null) {
                        saveSetting(info.getMid(), getString(AppResources8.StringRes2.pref_key_image_watermark_settings),
                                value);
                    }
                    return false;
                }
            });
            // Preselects the radio from the account-scoped value, not from the plain key.
            pref.selectValue(getWatermarkSetting(getContext()));
        }
    }

    @Keep
    public static class DynamicSettingsPrefFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(AppResources8.XmlRes.dynamic_settings_preferences);
            // Each time the screen is built, the current account's watermark value is written
            // under the plain, unprefixed key of the same file. That key then mirrors the
            // account-scoped value.
            XprefManager.getSharedPreferences(BiliContext.getApplication(), "bili_main_settings_preferences")
                    .edit().putString(getString(AppResources8.StringRes2.pref_key_image_watermark_settings), getWatermarkSetting(getContext()))
                    .apply();

            Preference prefShortVideoWifiAutoPlay = findPreference(getString(AppResources8.StringRes2.pref_key_live_short_video_wifi_auto_play));
            prefShortVideoWifiAutoPlay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Only an explicit false stops auto play. Returning true lets the preference
                    // store the new value in every case.
                    if (Boolean.FALSE.equals(newValue)) {
                        AutoPlayFragmentHolder.getInstance().stop();
                    }
                    return true;
                }
            });

            Preference mDynamicSpecification = findPreference(getContext().getString(AppResources8.StringRes2.following_publish_agreement_key));
            // The entry may be missing from the resource. Then nothing is changed.
            if (mDynamicSpecification != null) {
                String title = RemoteConfig.getInstance().getString("dynamic_specification_setting_entrance_title");
                String url = RemoteConfig.getInstance().getString("dynamic_specification_setting_entrance_url");

                // The entry is shown with the remote title only when the remote switch is
                // exactly 1 and both title and url are non-empty. Otherwise it is hidden.
                if (RemoteConfig.getInstance().getInt("dynamic_specification_setting_entrance") == 1
                        && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    mDynamicSpecification.setVisible(true);
                    mDynamicSpecification.setTitle(title);
                } else {
                    mDynamicSpecification.setVisible(false);
                }
            }
        }
    }

    /**
     * Delegates to the teenager-mode manager with the name "following".
     */
    public static boolean isFollowingDynamicEnabled() {
        return TeenagerModeManager.getInstance().isEnabled("following");
    }
}
