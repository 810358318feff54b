/*
 * Groups the preference fragments of the advanced settings screen; each inflates its own XML
 * resource, and some then remove entries or attach listeners that report or save changes. The
 * push-message fragment is the involved one. On resume it fetches two switch states from the push
 * API and feeds them back through its own change listener wrapped in PendingPushState, so they are
 * applied without a save. User toggles go through the same listener, are saved through the API,
 * and the switch is reverted on failure. Three boolean flags stop overlapping loads and saves, and
 * both switches stay locked while a request is running.
 */
package com.bilibili.app.preferences;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.TwoStatePreference;

import app.player.EventReporter2;
import app.player.ToastHelper;

import com.bilibili.app.preferences.api.PreferencePushSettingInfo;
import com.bilibili.app.preferences.api.PushSettingApi;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BasePreferenceFragment;
import com.bilibili.okretro.ApiCallback;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * Contains multiple PreferenceFragment relate to settings advanced.
 */

public final class PreferenceAdvancedSetting {

    /**
     * Image quality settings
     */
    public static final class ImageQualityPrefFragment extends BasePreferenceFragment {
        /**
         * Inflates the image quality screen; the settings logic is attached later, in
         * onActivityCreated.
         */
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.image_quality_preference);
        }

        @Override
        public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs after super.onActivityCreated, so the preference tree inflated in
            // onCreatePreferences already exists and the fragment is attached to its activity when
            // ImageQualitySettings is set up.
            ImageQualitySettings.create(this);
        }
    }

    /**
     * Music notification settings
     */
    public static final class MusicNotificationPrefFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.music_notification_preference);
        }
    }

    /**
     * Other settings in Advanced Settings module.
     */
    public static final class AdvancedOtherPrefFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.advanced_other_preferences);
            // getDimension returns pixels as a float; the int cast drops the fraction.
            setPaddingTop((int) getResources().getDimension(R.dimen.preference_top_padding));

            final Preference disableSplashPref = findPreference(getString(R.string.pref_key_disable_splash));
            final FragmentActivity activity = getActivity();
            // The activity is needed to open BiliPreferences; if either it or the preference is
            // missing, the whole splash setup is skipped.
            if (null != disableSplashPref && null != activity) {
                final BiliPreferences preferences = BiliPreferences.getInstance(activity);
                // Defaults to true, so the switch stays visible unless this flag was stored as
                // false.
                final boolean isShowSwitch = preferences.getBoolean(
                        "pref_splash_switch_show", true);
                if (!isShowSwitch) {
                    final PreferenceScreen preferenceScreen = getPreferenceScreen();
                    preferenceScreen.removePreference(disableSplashPref);
                }
                // Set even when the preference was just removed from the screen. It only reports
                // the new state as "open" or "close" and returns true, so the change is always
                // kept.
                disableSplashPref.setOnPreferenceChangeListener(
                        (preference, newValue) -> {
                            final boolean switchValue = (Boolean) newValue;
                            final Map<String, String> param = new HashMap<>();
                            param.put("switch_status", switchValue ? "open" : "close");
                            EventReporter2.report(false,  "main.setting-othersetting.off-splashscreen-setting.0.click", param);
                            return true;
                        });
            }
        }
    }

    /**
     * Settings related to clear.
     */
    @Keep
    public static final class ClearStoragePrefFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.clear_storage_preferences);

            // Looked up before the padding is set; the padding does not depend on it.
            Preference clearIMPreference = findPreference(getString(R.string.pref_key_clearIM));
            // Converts 16 dp to pixels; with a density of 2.0 this gives 32 px.
            setPaddingTop((int) (16
                    * getResources().getDisplayMetrics().density));

            // The clear-IM entry appears only for a logged-in account; a missing preference is
            // left alone.
            if (clearIMPreference != null && !BiliAccount.getInstance(getContext()).isLoggedIn()) {
                getPreferenceScreen().removePreference(clearIMPreference);
            }
        }

    }

    /**
     * Mirrors two server-side push switches (follow-up list and live broadcast) and writes user
     * changes back to the server.
     */
    public static final class PushMessagePrefFragment extends BasePreferenceFragment {

        private static final String BTAG = "pref.advanced.push";

        /**
         * Both are set in onCreatePreferences and used by every callback below, so that method
         * must run before any load or save.
         */
        private TwoStatePreference liveBroadcastPref;
        private TwoStatePreference listFollowUpPref;

        /**
         * settingLoaded becomes true only after a load returns a non-null body. loadingSetting and
         * savingSetting are each held true while their request is running, so a second request of
         * the same kind is not started.
         */
        private boolean settingLoaded, loadingSetting, savingSetting;

        /**
         * Marks a value that comes from code (a server load or a revert) rather than from a tap,
         * so the change listener applies it directly instead of saving it.
         */
        private static class PendingPushState {
            boolean fromUser;
            boolean checked;

            public PendingPushState(boolean fromUser, boolean checked) {
                this.fromUser = fromUser;
                this.checked = checked;
            }
        }

        private Preference.OnPreferenceChangeListener preferenceChangeListener =
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Any preference other than the two switches leaves changedPref null, and
                        // the listener then rejects the change.
                        TwoStatePreference changedPref = null;
                        // The type code sent to the push API: 1 for the follow-up list switch and
                        // 2 for the live broadcast switch.
                        int prefType = 0;
                        boolean result = false;
                        if (preference == listFollowUpPref) {
                            changedPref = listFollowUpPref;
                            prefType = 1;
                        } else if (preference == liveBroadcastPref) {
                            changedPref = liveBroadcastPref;
                            prefType = 2;
                        }

                        if (changedPref != null) {
                            // Values from code are set on the switch with setChecked and never
                            // trigger a save.
                            if (newValue instanceof PendingPushState) {
                                PendingPushState pendingPushState = (PendingPushState) newValue;
                                BLog.dfmt(BTAG, "%s change (%s) after api loaded",
                                        changedPref.getTitle(), pendingPushState.checked);
                                changedPref.setChecked(pendingPushState.checked);
                                result = true;
                            } else if (newValue instanceof Boolean) {
                                boolean checked = (boolean) newValue;
                                BLog.dfmt(BTAG, "%s change (%s) from user",
                                        changedPref.getTitle(), checked);
                                savePushSetting(prefType, checked ? 1 : 0, changedPref, !checked);
                                result = true;
                            }
                        }

                        // Returns false for unknown preferences or value types, which keeps the
                        // switch unchanged.
                        return result;
                    }
                };

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.push_preferences);

            // The router may hand back an extra XML resource id; a null or 0 result means nothing
            // extra is added.
            Integer extensionKey =
                    (Integer) Router.getGlobal().withContext(getActivity())
                            .open("action://link/setting");

            if (extensionKey != null && extensionKey != 0) {
                addPreferencesFromResource(extensionKey);
            }

            liveBroadcastPref = (TwoStatePreference) findPreference(getString(R.string.pref_key_live_broadcast_reminding));
            liveBroadcastPref.setOnPreferenceChangeListener(preferenceChangeListener);
            listFollowUpPref = (TwoStatePreference) findPreference(getString(R.string.pref_key_list_follow_up_push));
            listFollowUpPref.setOnPreferenceChangeListener(preferenceChangeListener);

            // Passing true locks both switches, so they cannot be toggled before the server state
            // has loaded.
            setPreferencesSelectable(true);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs again on every resume until a load succeeds with a body, so a failed or empty
            // load is retried the next time the screen is shown.
            if (!settingLoaded) {
                loadPushSetting();
            }
            Preference pref = findPreference(getString(R.string.pref_key_messages_notify_style));
            if (pref != null) {
                pref.setSummary(pref.getSummary());
            }
            pref = findPreference(getString(R.string.pref_key_group_comment));
            if (pref != null) {
                // Makes true the default for these two entries if no value is stored yet.
                pref.setDefaultValue(true);
            }
            pref = findPreference(getString(R.string.pref_key_group_at));
            if (pref != null) {
                pref.setDefaultValue(true);
            }
        }

        private void loadPushSetting() {
            // A resume during a running load does not start a second request.
            if (!loadingSetting) {
                loadingSetting = true;
                BLog.d(BTAG, "load setting start");
                // Locks the switches for the length of the request; both callbacks unlock them
                // again.
                setPreferencesSelectable(true);
                PushSettingApi.getPushSetting2(BiliAccount.getInstance(getContext()).getAccessKey(),
                        new ApiCallback<PreferencePushSettingInfo>() {
                            @Override
                            public boolean isCancel() {
                                // The callbacks are skipped once the fragment has no activity or
                                // is detached, since they touch its preferences and resources.
                                return (getActivity() == null || isDetached());
                            }

                            @Override
                            public void onSuccess(@Nullable PreferencePushSettingInfo settingInfo) {
                                loadingSetting = false;
                                BLog.d(BTAG, "load setting success");
                                setPreferencesSelectable(false);
                                // A null body unlocks the switches but leaves settingLoaded false,
                                // so the next onResume loads again.
                                if (settingInfo != null) {
                                    settingLoaded = true;
                                    // Sends the server values through the change listener as
                                    // PendingPushState; a field equal to 1 means on, and any other
                                    // value means off.
                                    listFollowUpPref.callChangeListener(new PendingPushState(
                                            false, settingInfo.manuscript == 1));
                                    liveBroadcastPref.callChangeListener(new PendingPushState(
                                            false, settingInfo.live == 1));
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                // On failure settingLoaded stays false, so the load is retried on
                                // the next resume.
                                setPreferencesSelectable(false);
                                loadingSetting = false;
                                BLog.d(BTAG, "load setting fail");
                                ToastHelper.showShort(getContext(), getResources().getString(R.string.pref_tips_load_setting_network_error));
                            }
                        });
            }
        }

        private void savePushSetting(
                final int prefType, final int value, final TwoStatePreference changedPref,
                final boolean fallback) {
            // Only one save runs at a time; the switches are also locked until it completes.
            if (!savingSetting) {
                savingSetting = true;
                BLog.d(BTAG, "set start");
                setPreferencesSelectable(true);
                PushSettingApi.setPushSetting2(
                        BiliAccount.getInstance(getContext()).getAccessKey(),
                        String.valueOf(prefType), String.valueOf(value),
                        new ApiCallback<Void>() {
                            @Override
                            public boolean isCancel() {
                                return (getActivity() == null || isDetached());
                            }

                            @Override
                            public void onSuccess(@Nullable Void aVoid) {
                                savingSetting = false;
                                BLog.d(BTAG, "set success");
                                setPreferencesSelectable(false);
                                // Only turning live reminders on opens the system notification
                                // settings route, carrying a message and source "2"; other
                                // successful saves do nothing more.
                                if (prefType == 2 && value == 1) {
                                    BLog.d(BTAG, "check show notification setting dialog");
                                    Context context = getContext();
                                    if (context != null) {
                                        Router.getGlobal().withContext(context)
                                                .withExtra("show_message", context.getString(R.string.live_notify_open_message))
                                                .withExtra("show_from", "2")
                                                .open("action://main/sys-setting/notification/setting/");
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                savingSetting = false;
                                BLog.d(BTAG, "set fail");
                                setPreferencesSelectable(false);
                                ToastHelper.showShort(getContext(), getResources().getString(R.string.pref_tips_set_setting_network_error));
                                // Reverts the switch through the PendingPushState path, so the
                                // revert is applied directly and does not start another save.
                                changedPref.callChangeListener(new PendingPushState(
                                        false, fallback));
                            }
                        });
            }
        }

        /**
         * The argument is inverted: true makes both switches unselectable, and false makes them
         * selectable again.
         */
        private void setPreferencesSelectable(boolean selectable) {
            BLog.dfmt(BTAG, "set selectable (%s)", !selectable);
            liveBroadcastPref.setSelectable(!selectable);
            listFollowUpPref.setSelectable(!selectable);
        }
    }
}
