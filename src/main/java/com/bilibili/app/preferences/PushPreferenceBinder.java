/*
 * Attaches a change listener to the disable-push preference of a settings fragment. The fragment
 * is held only through a weak reference, so the binder does not keep it reachable. The listener
 * always returns false, so the preference framework discards every attempted change and the stored
 * value stays as it was.
 */
package com.bilibili.app.preferences;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import java.lang.ref.WeakReference;

/**
 * 管理主站push偏好项的控制层，一般在对应的页面创建并完成初始化
 */
public final class PushPreferenceBinder {

    private WeakReference<PreferenceFragmentCompat> activityRef;
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            PreferenceFragmentCompat activity = PushPreferenceBinder.this.activityRef.get();
            if (activity == null || activity.getActivity() != null || value != null) {
            }

            return false;
        }
    };

    /**
     * Reached only through bind; when the fragment has no disable-push preference, nothing is
     * attached.
     */
    private PushPreferenceBinder(PreferenceFragmentCompat activity) {
        this.activityRef = new WeakReference<>(activity);
        Preference preference = activity.findPreference(activity.getString(R.string.pref_key_disable_push));
        if (preference != null) {
            preference.setOnPreferenceChangeListener(changeListener);
        }

    }

    public static PushPreferenceBinder bind(PreferenceFragmentCompat activity) {
        return new PushPreferenceBinder(activity);
    }


}
