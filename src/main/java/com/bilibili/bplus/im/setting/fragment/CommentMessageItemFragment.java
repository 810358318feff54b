/*
 * Settings page where a radio group picks the reply (comment) notification value. The stored value
 * in ImSettingManager preselects a radio. Each tap calls setCommentNotify with the parsed value,
 * and the subscriber keeps the last value the server accepted so it can roll the group back on
 * failure. A click event tagged with the mapped reply scope is reported for each tap. Visibility
 * changes go to a foreground monitor, and the page name and trackability serve page-view tracking.
 */
package com.bilibili.bplus.im.setting.fragment;

import android.os.Bundle;

import app.player.AppResources9;
import app.player.EventReporter2;
import app.player.ForegroundMonitor2;
import app.player.ImSettingManager;
import app.player.PageTrackUtils;
import app.player.ToastHelper;
import app.player.TrackablePage;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.ui.BasePreferenceFragment;
import com.bilibili.bplus.im.setting.ReplyScopeMapper;

import java.util.HashMap;

import rx.Subscriber;

import tv.danmaku.android.util.StringParseUtils;
import tv.danmaku.bili.widget.preference.RadioButtonPreference;
import tv.danmaku.bili.widget.preference.RadioGroupPreference;

public class CommentMessageItemFragment extends BasePreferenceFragment implements TrackablePage {
    /**
     * The confirmed value. It starts from the loaded settings and changes only when onNext reports
     * success; onError uses it to restore the radio group.
     */
    private int mSavedCommentValue;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(AppResources9.xml.im_message_reply_item_preference);
        RadioGroupPreference group = (RadioGroupPreference) findPreference(getString(AppResources9.string.pref_key_group_comment));
        // Without loaded settings the initial selection is 0.
        int initialValue = ImSettingManager.getInstance().setting == null ? 0 : ImSettingManager.getInstance().setting.setComment;
        mSavedCommentValue = initialValue;
        group.selectValue(String.valueOf(initialValue));

        group.setRadioChangeListener(new RadioGroupPreference.RadioChangeInterceptor() {
            @Override
            public boolean interceptSelection(RadioGroupPreference preference, RadioButtonPreference selected) {
                String string = selected.getGroupValue();
                int type = StringParseUtils.parseInt(string);
                ImSettingManager.getInstance().setCommentNotify(type, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolls the group back. For example, with 3 confirmed, a tap on 1 and an
                        // error, the group returns to 3 and the field stays 3.
                        group.selectValue(String.valueOf(mSavedCommentValue));
                        // Only API exceptions supply a message for the user; network or other
                        // failures show the generic failure string.
                        if (e instanceof BiliApiException) {
                            ToastHelper.showShort(getContext(), e.getMessage());
                        } else {
                            ToastHelper.showShort(getContext(), AppResources9.string.im_stranger_message_failed);
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        mSavedCommentValue = type;
                        handleResult(aVoid);
                    }

                    protected void handleResult(Void aVoid) {

                    }
                });
                // Analytics is skipped once the fragment has no context, because the mapper needs
                // one. It runs while the request is still in flight.
                if (getContext() != null && string != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("reply_setting_type", ReplyScopeMapper.toReplyScope(getContext(),string));
                    EventReporter2.report(false, "im.notify-reply-setting.setting-option.0.click",map);
                }
                // Always returns false, so the outcome of the request is handled only in the
                // subscriber callbacks.
                return false;
            }
        });
    }

    @Override
    public String getPageName() {
        return "im.notify-reply-setting.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards visibility as the opposite of the hidden flag.
        ForegroundMonitor2.getInstance().onVisibilityChanged(this,!hidden);
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}
