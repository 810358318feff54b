/*
 * Wraps the "environment_prefs" SharedPreferences file with typed getters and setters for run
 * timestamps, stored identifier copies, a channel id and an app coexistence time. Every setter
 * uses apply(), which updates memory at once and writes to disk asynchronously. getInstance builds
 * a new wrapper on each call; all wrappers use the same file name.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.base.PreferenceStore;

public final class PlayerManager2 extends PreferenceStore {
    public static PlayerManager2 getInstance() {
        return new PlayerManager2();
    }

    private PlayerManager2() {
        super(BiliContext.getApplication(), "environment_prefs");
    }

    public long getFirstRunTime() {
        // 0 means no first run time has been recorded.
        return getPreferences().getLong("first_run_time", 0);
    }

    public void setFirstRunTime(long firstRunTime) {
        getPreferences().edit().putLong("first_run_time", firstRunTime).apply();
    }

    public long getLastRunTime() {
        return getPreferences().getLong("last_run_time", 0);
    }

    /**
     * Returns 0 when no last run is stored or the clock reads earlier than the stored time. For
     * example, a last run at 1000000 ms and now at 1090500 ms gives 90500 / 1000 = 90 seconds,
     * with the remainder truncated.
     */
    public long getSecondsSinceLastRun() {
        long seconds = 0;
        try {
            long now = System.currentTimeMillis();
            long lastRun = getLastRunTime();
            if (0 != lastRun && now >= lastRun) {
                seconds = (now - lastRun) / 1000;
            }
        } catch (Exception ignore) {
        }
        return seconds;
    }

    public void updateLastRunTime() {
        getPreferences().edit().putLong("last_run_time", System.currentTimeMillis()).apply();
    }


    /**
     * Unset string values come back as "", unlike getChannelId.
     */
    public String getBuvid() {
        return getPreferences().getString("buvid", "");
    }

    public void setBuvid(String buvid) {
        getPreferences().edit().putString("buvid", buvid).apply();
    }

    public String getBuvid2() {
        return getPreferences().getString("buvid2", "");
    }
    public void setBuvid2(String buvid2) {
        getPreferences().edit().putString("buvid2", buvid2).apply();
    }

    public void setAppCoexistTime(long coexistTime) {
        getPreferences().edit().putLong("app_coexist_time", coexistTime).apply();
    }

    public long getAppCoexistTime() {
        return getPreferences().getLong("app_coexist_time", 0);
    }

    @Nullable
    public String getChannelId() {
        // The null default tells "never set" apart from an empty channel id.
        return getPreferences().getString("channel_id", null);
    }

    /**
     * synchronized locks only this instance, and each getInstance call yields a different one.
     */
    public synchronized void setChannelId(String channelId) {
        getPreferences().edit().putString("channel_id", channelId).apply();
    }

    public boolean isNewDay() {
        // True when no coexistence time is stored or the stored time falls outside today, where
        // DateUtils.isToday judges "today" in the device's current time zone.
        long coexistTime = getAppCoexistTime();
        return coexistTime == 0 || (!DateUtils.isToday(coexistTime));
    }


    public String getGuid() {
        return getPreferences().getString("guid", "");
    }
    public void setGuid(String guid) {
        getPreferences().edit().putString("guid", guid).apply();
    }

    public String getFirstInstallAndroidId() {
        return getPreferences().getString("first_install_android_id", "");
    }
    public void setFirstInstallAndroidId(String androidId) {
        getPreferences().edit().putString("first_install_android_id", androidId).apply();
    }
    public String getFirstInstallImei() {
        return getPreferences().getString("first_install_imei", "");
    }
    public void setFirstInstallImei(String imei) {
        getPreferences().edit().putString("first_install_imei", imei).apply();
    }

    @NonNull
    public String getBuvidLocal(){
        return getPreferences().getString("buvid_local", "");
    }

    public void setBuvidLocal(@NonNull String buvidLocal){
        getPreferences().edit().putString("buvid_local", buvidLocal).apply();
    }

    @NonNull
    public String getBuvidServer(){
        return getPreferences().getString("buvid_server", "");
    }

    public void setBuvidServer(@NonNull String buvidServer){
        getPreferences().edit().putString("buvid_server", buvidServer).apply();
    }


    /**
     * Generic string access to the same file. A key equal to one of the fixed names, such as
     * "buvid", reads or replaces that value, and getPref returns "" for a missing key.
     */
    public void putPref(String key, String value){
        getPreferences().edit().putString(key, value).apply();
    }
    public String getPref(String key){
        return getPreferences().getString(key, "");
    }


}
