/*
 * Lazily created singleton that reads the auto play preference from a shared settings file and
 * checks whether the network allows auto play.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.bilibili.xpref.XprefManager;

public class MusicConfigManager {
    @Nullable
    private static MusicConfigManager instance;

    @Nullable
    private static SharedPreferences prefs;


    /**
     * Only the first call's context opens the preferences; later contexts are ignored.
     */
    public static MusicConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new MusicConfigManager();
            prefs = XprefManager.getSharedPreferences(context, "bili_main_settings_preferences");
        }
        return instance;
    }

    public static boolean isWifiAutoPlayEnabled() {
        // Enabled unless the user turned it off, since the default is true.
        return getBooleanPref("pref_live_short_video_wifi_auto_play", true);
    }

    /**
     * Before the first getInstance call prefs is null, so the default is returned;
     * isWifiAutoPlayEnabled then reads true.
     */
    public static boolean getBooleanPref(String key, boolean default_value) {
        return prefs != null ? prefs.getBoolean(key, default_value) : default_value;
    }


    public boolean isAutoPlayEnabled() {
        return isWifiAutoPlayEnabled();
    }

    /**
     * Requires a wifi connection or free-data mode, and in both cases NetworkMonitor must report
     * online.
     */
    public boolean isNetworkAllowed(Context context) {
        NetworkInfo info = NetworkUtils2.getActiveNetworkInfo(context);
        return ((NetworkUtils2.isNetworkConnected(info) && NetworkUtils2.isWifi(info)) || FollowingRouteHelper.isFollowingFreeData())
                && NetworkMonitor.getInstance().isOnlineNetwork();
    }


    public boolean shouldAutoPlay(Context context) {
        // Both the preference and the network check must pass.
        return isAutoPlayEnabled() && isNetworkAllowed(context);
    }


}
