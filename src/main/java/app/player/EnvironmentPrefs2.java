/*
 * Holds a few run-related values in the application's "environment_prefs" preferences: first play
 * time, last run time and a stored buvid.
 */
package app.player;

import com.bilibili.base.BiliContext;
import com.bilibili.base.PreferenceStore;

public final class EnvironmentPrefs2 extends PreferenceStore {

    private static EnvironmentPrefs2 instance;

    public static EnvironmentPrefs2 getInstance() {
        // Creation is synchronized on the class, so only one instance is ever made.
        synchronized (EnvironmentPrefs2.class) {
            if (instance == null) {
                instance = new EnvironmentPrefs2();
            }
        }

        return instance;
    }

    private EnvironmentPrefs2() {
        super(BiliContext.getApplication(), "environment_prefs");
    }

    public long getFirstPlayTime() {
        // -1 means the value was never set.
        return getPreferences().getLong("first_play_time", -1);
    }

    public void setFirstPlayTime(long firstPlayTime) {
        getPreferences().edit()
                .putLong("first_play_time", firstPlayTime)
                .apply();
    }

    public long getLastRunTime() {
        // 0 means it was never updated.
        return getPreferences().getLong("last_run_time", 0);
    }

    /** The app ran now: the start reads it to tell a first run from a later one. */
    public void updateLastRunTime() {
        // Stores the current wall-clock time in milliseconds; apply writes to disk asynchronously.
        getPreferences().edit()
                .putLong("last_run_time", System.currentTimeMillis())
                .apply();
    }

    public String getBuvid() {
        // Gives an empty string when nothing is stored; this class never writes the value.
        return getPreferences().getString("buvid", "");
    }
}
