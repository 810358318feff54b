/*
 * Shares one PreferenceStore named "video_detail_preference" through a weak reference. The store
 * is reused while something still holds it, and it is rebuilt with the current caller's context
 * once it has been collected.
 */
package tv.danmaku.bili.ui.video;

import android.content.Context;

import com.bilibili.base.PreferenceStore;

import java.lang.ref.WeakReference;

public class VideoDetailPreferences {
    private static WeakReference<PreferenceStore> cachedPreferences;

    public static PreferenceStore getPreferences(Context context) {
        PreferenceStore prefs;
        if (cachedPreferences != null) {
            prefs = cachedPreferences.get();
            if (prefs != null) {
                return prefs;
            }
        }
        prefs = new PreferenceStore(context, "video_detail_preference");
        cachedPreferences = new WeakReference<PreferenceStore>(prefs);
        return prefs;
    }
}
