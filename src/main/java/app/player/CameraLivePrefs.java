/*
 * Keeps one-time "first shown" flags for several guides and hints in a preference store named
 * "camera_live_prefs". Each flag reads as true until its mark method writes false. getInstance
 * hands out one lazily created shared instance, but the constructor is public too, so more
 * instances over the same store can exist. Marking the magic list as shown also deletes an older
 * guide key.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.PreferenceStore;

public final class CameraLivePrefs extends PreferenceStore {
    private static CameraLivePrefs sPrefs;

    /**
     * The lock makes the null check and the creation happen as one step, so at most one shared
     * instance is built. Once it exists, the context passed on later calls is ignored.
     */
    public static CameraLivePrefs getInstance(Context context) {
        synchronized (CameraLivePrefs.class) {
            if (sPrefs == null) {
                sPrefs = new CameraLivePrefs(context);
            }
        }
        return sPrefs;
    }


    private static final String KEY_FIRST_MORE_MAGIC_LIST = "is_first_more_magic_list";

    private static final String KEY_FIRST_GUIDE_PRIVACY = "is_first_guide_privacy";
    private static final String KEY_FIRST_GUIDE_PRIVACY_FLOAT = "is_first_guide_privacy_float";

    /**
     * The stored key string does not follow the constant's name. Changing the string would orphan
     * flags that are already saved and show the hint again.
     */
    private static final String KEY_FIRST_GIFT_POINT_HINT = "key_first_fuck_gift_point";

    public CameraLivePrefs(Context context) {
        super(context, "camera_live_prefs");
    }

    public boolean isFirstMoreMagicList() {
        // A missing key reads as true, so a new or cleared store reports every guide as not yet
        // shown.
        return getPreferences().getBoolean(KEY_FIRST_MORE_MAGIC_LIST, true);
    }

    public void markMoreMagicListShown() {
        getPreferences().edit().putBoolean(KEY_FIRST_MORE_MAGIC_LIST, false).apply();
        // Each time the magic list is marked, the old first_show_guide key is dropped as well.
        clearLegacyGuide();
    }

    private static final String KEY_FIRST_SHOW_GUIDE = "first_show_guide";

    private void clearLegacyGuide() {
        if (getPreferences().contains(KEY_FIRST_SHOW_GUIDE)) {
            // remove comes from PreferenceStore. The contains check skips the call when the key is
            // already gone.
            remove(KEY_FIRST_SHOW_GUIDE);
        }
    }

    public boolean isFirstGuidePrivacy() {
        return getPreferences().getBoolean(KEY_FIRST_GUIDE_PRIVACY, true);
    }

    public void markGuidePrivacyShown() {
        getPreferences().edit().putBoolean(KEY_FIRST_GUIDE_PRIVACY, false).apply();
    }

    public boolean isFirstGuidePrivacyFloat() {
        return getPreferences().getBoolean(KEY_FIRST_GUIDE_PRIVACY_FLOAT, true);
    }

    public void markGuidePrivacyFloatShown() {
        getPreferences().edit().putBoolean(KEY_FIRST_GUIDE_PRIVACY_FLOAT, false).apply();
    }

    public boolean isFirstGiftPointHint() {
        return getPreferences().getBoolean(KEY_FIRST_GIFT_POINT_HINT, true);
    }

    public void markGiftPointHintShown() {
        getPreferences().edit().putBoolean(KEY_FIRST_GIFT_POINT_HINT, false).apply();
    }
}
