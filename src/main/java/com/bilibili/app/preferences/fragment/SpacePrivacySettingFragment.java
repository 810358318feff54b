/*
 * Shows a user's space privacy switches, loads their current values from the server and sends the
 * edited values back when the view is destroyed. onCreatePreferences gathers the switches found in
 * the XML into switchPreferences; onResume either requests the setting or reapplies the cached
 * userSetting. applySetting caches a loaded setting and checks each switch by matching its key
 * against fixed strings, and collectSetting does the reverse on a clone of that setting. If no
 * setting was ever loaded, collectSetting returns null and onDestroyView sends nothing, so switch
 * defaults are never written back.
 */
package com.bilibili.app.preferences.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;

import com.bilibili.app.preferences.PreferenceResources;
import com.bilibili.app.preferences.api.space.PreferenceBiliUserSpaceSetting;
import com.bilibili.app.preferences.api.space.PreferenceSpaceApiService;
import com.bilibili.app.preferences.api.space.SpaceSettingApi;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BasePreferenceFragment;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.List;

public class SpacePrivacySettingFragment extends BasePreferenceFragment {
    /**
     * Last setting received from the server; null until the first successful request, and the base
     * that collectSetting clones.
     */
    private PreferenceBiliUserSpaceSetting userSetting;
    /**
     * Set before the fetch and cleared in both the success and error callbacks, so overlapping
     * fetches are not started.
     */
    private boolean requesting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(PreferenceResources.xml.space_privacy_setting_preferences);

        // The screen is needed only to remove the group switch below.
        PreferenceScreen screen = (PreferenceScreen) findPreference(getString(PreferenceResources.string.pref_key_space_privacy_setting));

        SwitchPreferenceCompat coinVideosPref = (SwitchPreferenceCompat) findPreference(getString(PreferenceResources.string.pref_key_space_privacy_coin_videos));
        SwitchPreferenceCompat bangumisPref = (SwitchPreferenceCompat) findPreference(getString(PreferenceResources.string.pref_key_space_privacy_bangumis));
        SwitchPreferenceCompat favoritePref = (SwitchPreferenceCompat) findPreference(getString(PreferenceResources.string.pref_key_space_privacy_favorite));
        SwitchPreferenceCompat gamePref = (SwitchPreferenceCompat) findPreference(getString(PreferenceResources.string.pref_key_space_privacy_game));
        SwitchPreferenceCompat groupPref = (SwitchPreferenceCompat) findPreference(getString(PreferenceResources.string.pref_key_space_privacy_group));
        SwitchPreferenceCompat recommendPref = (SwitchPreferenceCompat) findPreference(getString(PreferenceResources.string.pref_key_space_privacy_recommend));
        if (coinVideosPref != null) {
            this.switchPreferences.add(coinVideosPref);
        }
        if (bangumisPref != null) {
            this.switchPreferences.add(bangumisPref);
        }
        if (favoritePref != null) {
            this.switchPreferences.add(favoritePref);
        }
        if (gamePref != null) {
            this.switchPreferences.add(gamePref);
        }

        // The group switch is registered and then taken off the screen, so it is not shown but
        // applySetting and collectSetting still read and write its state; without the screen it is
        // not registered at all.
        if (screen != null && groupPref != null) {
            this.switchPreferences.add(groupPref);
            screen.removePreference(groupPref);
        }

        if (recommendPref != null) {
            this.switchPreferences.add(recommendPref);
        }

        setPaddingTop((int) getResources().getDimension(PreferenceResources.dimen.preference_top_padding));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume fetches; later resumes reuse the cached setting without a new request.
        if (userSetting == null) {
            requestSetting();
        } else {
            applySetting(userSetting);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null here means nothing was ever loaded, and then no save request is made.
        PreferenceBiliUserSpaceSetting setting = collectSetting();
        if (setting != null) {
            PreferenceSpaceApiService.SettingParams params = new PreferenceSpaceApiService.SettingParams(
                    setting.allowFavorite,
                    setting.allowBangumi,
                    setting.allowGroups,
                    setting.allowCoinsVideo,
                    setting.allowPlayedGame,
                    setting.allowRecommendVideo
            );
            // The save is sent with a null callback, so its outcome is not handled in this
            // fragment.
            SpaceSettingApi.setUserSetting2(BiliAccount.getInstance(getActivity()).getAccessKey(), params, null);
        }
    }

    /**
     * Only switches found in the XML are here; a setting field without a switch keeps whatever
     * value was loaded.
     */
    private List<SwitchPreferenceCompat> switchPreferences = new ArrayList<>();

    private void requestSetting() {
        if (!requesting) {
            requesting = true;
            // The request uses the current account's access key and mid.
            SpaceSettingApi.getUserSpaceSetting2(BiliAccount.getInstance(getActivity()).getAccessKey(),
                    BiliAccount.getInstance(getActivity()).getMid(), new OkRetroGeneralCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // The cast relies on this request delivering a
                            // PreferenceBiliUserSpaceSetting.
                            PreferenceBiliUserSpaceSetting result = (PreferenceBiliUserSpaceSetting) data;
                            onSettingLoaded(result); }

                        @Override
                        public boolean isCancel() {
                            // Cancellation is reported once the activity is gone or the fragment
                            // is detached.
                            return SpacePrivacySettingFragment.this.getActivity() == null || SpacePrivacySettingFragment.this.isDetached();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Clearing the flag lets the next onResume retry, since userSetting is
                            // still null after a failure.
                            requesting = false; }

                        public void onSettingLoaded(PreferenceBiliUserSpaceSetting result) {
                            requesting = false;
                            applySetting(result);
                        }
                    });
        }
    }

    /**
     * A null setting is ignored, leaving the switches and cache unchanged. Otherwise every
     * registered switch is enabled and its checked state taken from the field its key maps to; a
     * key outside the six cases is enabled but left as is. Example: the switch keyed "SpaceGame"
     * is checked from allowPlayedGame.
     */
    public void applySetting(PreferenceBiliUserSpaceSetting setting) {
        if (setting != null) {
            this.userSetting = setting;
            for (int i = 0; i < switchPreferences.size(); i++) {
                SwitchPreferenceCompat switchPreferenceCompat = switchPreferences.get(i);
                switchPreferenceCompat.setEnabled(true);
                // These literals are compared with each switch's key, so they must equal the keys
                // the switches were given.
                switch (switchPreferenceCompat.getKey()) {
                    case "SpaceCoinVideos":
                        switchPreferenceCompat.setChecked(setting.allowCoinsVideo);
                        break;
                    case "SpaceBangumis":
                        switchPreferenceCompat.setChecked(setting.allowBangumi);
                        break;
                    case "SpaceFavorite":
                        switchPreferenceCompat.setChecked(setting.allowFavorite);
                        break;
                    case "SpaceGroup":
                        switchPreferenceCompat.setChecked(setting.allowGroups);
                        break;
                    case "SpaceGame":
                        switchPreferenceCompat.setChecked(setting.allowPlayedGame);
                        break;
                    case "SpaceRecommend":
                        switchPreferenceCompat.setChecked(setting.allowRecommendVideo);
                        break;
                }
            }
        }
    }

    @Nullable
    private PreferenceBiliUserSpaceSetting collectSetting() {
        // Copying keeps the cached userSetting at its loaded values while the switch states are
        // written into the copy.
        PreferenceBiliUserSpaceSetting setting = userSetting == null ? null : userSetting.clone();
        if (setting != null) {
            for (int i = 0; i < switchPreferences.size(); i++) {
                SwitchPreferenceCompat switchPreferenceCompat = switchPreferences.get(i);
                switch (switchPreferenceCompat.getKey()) {
                    case "SpaceCoinVideos":
                        setting.allowCoinsVideo = switchPreferenceCompat.isChecked();
                        break;
                    case "SpaceBangumis":
                        setting.allowBangumi = switchPreferenceCompat.isChecked();
                        break;
                    case "SpaceFavorite":
                        setting.allowFavorite = switchPreferenceCompat.isChecked();
                        break;
                    case "SpaceGroup":
                        setting.allowGroups = switchPreferenceCompat.isChecked();
                        break;
                    case "SpaceGame":
                        setting.allowPlayedGame = switchPreferenceCompat.isChecked();
                        break;
                    case "SpaceRecommend":
                        setting.allowRecommendVideo = switchPreferenceCompat.isChecked();
                        break;
                }
            }
        }
        // Null when no setting has been loaded yet.
        return setting;
    }

}
