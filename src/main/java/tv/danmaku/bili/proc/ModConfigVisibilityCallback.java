/*
 * Refreshes mod resource configs when the started-activity count it is given drops to zero, at
 * most once per five minutes, and keeps the last fetch time in shared preferences. A lazily
 * created singleton is registered as an IPC listener by the main process, and created-count
 * changes are ignored.
 */
package tv.danmaku.bili.proc;

import android.app.Activity;
import android.app.Application;

import com.bilibili.app.comm.hybrid.DefaultModResourceConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.xpref.XprefManager;

import tv.danmaku.android.log.BLog;

public class ModConfigVisibilityCallback implements ActivityLifecycleDispatcher.IpcActivityListener {

    private static ModConfigVisibilityCallback instance;

    private ModConfigVisibilityCallback() {
    }

    public static ModConfigVisibilityCallback getInstance() {
        if (instance == null) {
            instance = new ModConfigVisibilityCallback();
        }
        return instance;
    }

    @Override
    public void onIpcStartedCountChanged(Activity activity, int count, int which) {
        final Application app = BiliContext.getApplication();
        // Only the transition to zero started activities is acted on; any other count returns at
        // once.
        if (count != 0) {
            return;
        }
        if (app == null) {
            return;
        }

        // A missing key reads as 0, so the first callback always fetches, because the current time
        // minus 0 exceeds the threshold.
        long prevFetchTime = XprefManager.getSharedPreferences(app).getLong("pref_mod_config_fetch", 0);
        BLog.d("ModConfig", "onVisibleCountChanged" + String.valueOf(prevFetchTime));

        long diff = System.currentTimeMillis() - prevFetchTime;
        // 3600 * 1000 / 12 = 300000 ms. Example: a fetch 200000 ms ago is skipped, while one
        // 400000 ms ago triggers a refresh and stores the new time.
        final long cfg = 3600 * 1000 / 12; // 5 minutes
        if (diff > cfg) {
            BLog.d("ModConfig", "update by callback");
            DefaultModResourceConfig.INSTANCE.registerModUpdates(activity.getApplicationContext());
            // The time is stored only after registering updates, so the next refresh is measured
            // from this fetch.
            XprefManager.getSharedPreferences(app).edit()
                    .putLong("pref_mod_config_fetch", System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void onIpcCreatedCountChanged(Activity activity, int count, int which) {

    }
}
