/*
 * Lazily created singleton preference store named environment_prefs on the application context,
 * exposing the stored buvid.
 */
package app.player;

import com.bilibili.base.BiliContext;
import com.bilibili.base.PreferenceStore;

public final class EnvironmentPrefs extends PreferenceStore {

    private static EnvironmentPrefs instance = null;

    private EnvironmentPrefs() {
        super(BiliContext.getApplication(), "environment_prefs");
    }

    public static EnvironmentPrefs getInstance() {
        // Creation happens under the class lock, so concurrent first calls build only one
        // instance.
        synchronized (EnvironmentPrefs.class) {
            if(instance == null) {
                instance = new EnvironmentPrefs();
            }
        }
        return instance;
    }

    public String getBuvid() {
        // Returns an empty string when no buvid is stored.
        return this.getPreferences().getString("buvid", "");
    }
}
