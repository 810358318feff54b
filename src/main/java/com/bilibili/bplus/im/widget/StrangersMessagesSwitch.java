/*
 * A switch preference bound to the setting that shows messages from unfollowed users. Its default
 * comes from the current setting held by ImSettingManager. Each toggle sends the new value through
 * setShowUnfollowedMsg and logs an event. A failed request flips the switch back and shows a
 * toast. The enabled state is recomputed from an SDK version range at construction, after the
 * initial value is set and on dependency changes.
 */
package com.bilibili.bplus.im.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

import app.player.ImSettingManager;
import app.player.InfoEyesLogger;
import app.R;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;

import rx.Subscriber;

/**
 * SwitchPreferenceCompat that is only enabled while the device SDK version is within a range.
 */
public class StrangersMessagesSwitch extends SwitchPreferenceCompat {

    /**
     * Both bounds are inclusive; at their initial full int range every SDK version passes.
     */
    private int minSdk = Integer.MIN_VALUE;
    private int maxSdk = Integer.MAX_VALUE;
    private boolean defaultChecked = Boolean.FALSE;
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning true lets the preference keep the new value right away, before the request
            // finishes.
            boolean isOn = (Boolean) newValue;
            setShowUnfollowed(isOn);
            InfoEyesLogger.reportEvent("im_unfollow_collapse", isOn ? "on" : "off");
            return true;
        }
    };

    private void setShowUnfollowed(final boolean showUnfollowed) {
        ImSettingManager.getInstance().setShowUnfollowedMsg(showUnfollowed, new Subscriber<Void>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                //remove listener to avoid call listener loop
                StrangersMessagesSwitch.this.setOnPreferenceChangeListener(null);
                // Restores the value from before the tap, since the switch already took the new
                // value when the listener returned true.
                StrangersMessagesSwitch.this.setChecked(!showUnfollowed);
                StrangersMessagesSwitch.this.setOnPreferenceChangeListener(changeListener);
                // API errors show their own message; any other failure shows a generic string.
                if (e instanceof BiliApiException) {
                    ToastHelper.showShort(StrangersMessagesSwitch.this.getContext(), e.getMessage());
                } else {
                    ToastHelper.showShort(StrangersMessagesSwitch.this.getContext(), R.string.im_stranger_message_failed);
                }
            }

            @Override
            public void onNext(Void aVoid) {
            }
        });
    }


    public StrangersMessagesSwitch(Context context) {
        super(context);
        initialize(context, /* AttributeSet */ null, 0);
    }

    public StrangersMessagesSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public StrangersMessagesSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    private final void initialize(Context context, AttributeSet attrs, int defStyle) {
        // Falls back to false when no setting has been loaded yet.
        setDefaultValue(Boolean.valueOf(ImSettingManager.getInstance().setting != null && ImSettingManager.getInstance().setting.isShowUnfollowedMsg()));

        setOnPreferenceChangeListener(changeListener);

        refreshEnabledState();
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        // Runs after the superclass applies the initial value, so the SDK check is applied again
        // at that point.
        refreshEnabledState();
    }

    /**
     * Force refreshing enabled state.
     */
    private void refreshEnabledState() {
        if (!isWithinSdkRange()) { //set disabled if not with the sdk range
            setEnabled(false);
        } else {
            setEnabled(true);
        }
    }

    /**
     * Check whether current device's sdk verion is within range or not.
     */
    public boolean isWithinSdkRange() {
        return (Build.VERSION.SDK_INT >= minSdk) && (Build.VERSION.SDK_INT <= maxSdk);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
        // Called after the superclass updates the dependency, so the SDK check is re-applied once
        // that change is in place.
        refreshEnabledState();
    }
}
