/*
 * Settings page where a radio group picks the like-notification value. The stored value preselects
 * a radio. Each tap first reports an analytics event and then sends the value through
 * setLikeNotify. The subscriber updates the confirmed value on success or restores the previous
 * radio and shows a toast on error. Unlike the other notification pages, it does no page-view
 * tracking.
 */
package com.bilibili.bplus.im.setting.fragment;

import android.os.Bundle;

import app.player.AppResources9;
import app.player.EventReporter2;
import app.player.ImSettingManager;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.ui.BasePreferenceFragment;

import java.util.HashMap;

import rx.Subscriber;

import tv.danmaku.android.util.StringParseUtils;
import tv.danmaku.bili.widget.preference.RadioButtonPreference;
import tv.danmaku.bili.widget.preference.RadioGroupPreference;

public class LikeMessageItemFragment extends BasePreferenceFragment {
    /**
     * Value the server last accepted, used by onError to roll back the radio group; only onNext
     * changes it.
     */
    private int mSavedLikeValue;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(AppResources9.xml.im_message_like_item_preference);
        RadioGroupPreference group = (RadioGroupPreference) findPreference(getString(AppResources9.string.pref_key_group_like));
        // Falls back to 0 when no settings have been loaded.
        int initialValue = ImSettingManager.getInstance().setting == null ? 0 : ImSettingManager.getInstance().setting.setLike;
        mSavedLikeValue = initialValue;
        group.selectValue(String.valueOf(initialValue));

        group.setRadioChangeListener(new RadioGroupPreference.RadioChangeInterceptor() {
            @Override
            public boolean interceptSelection(RadioGroupPreference preference, RadioButtonPreference selected) {
                int type = StringParseUtils.parseInt(selected.getGroupValue());
                HashMap<String, String> map = new HashMap<>();
                // Value 0 is reported as "always" and every other value as "never". For example, a
                // radio value of 1 reports "never".
                String settingType = type == 0 ? "always" : "never";
                map.put("like_setting_type",settingType);
                EventReporter2.report(false, "im.notify-like-setting.setting-option.0.click",map);
                ImSettingManager.getInstance().setLikeNotify(type, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restores the last confirmed radio. For example, with 0 confirmed, a
                        // failed switch to 1 shows 0 again.
                        group.selectValue(String.valueOf(mSavedLikeValue));
                        // API exceptions show their own message; any other error shows the generic
                        // failure string.
                        if (e instanceof BiliApiException) {
                            ToastHelper.showShort(getContext(), e.getMessage());
                        } else {
                            ToastHelper.showShort(getContext(), AppResources9.string.im_stranger_message_failed);
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        mSavedLikeValue = type;
                        handleResult(aVoid);
                    }

                    protected void handleResult(Void aVoid) {

                    }
                });
                // Returns false at once; failures are undone later in onError.
                return false;
            }
        });
    }
}
