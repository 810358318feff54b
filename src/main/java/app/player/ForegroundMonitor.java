package app.player;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;

import com.bilibili.base.BiliContext;

/**
 * The app's state for the hot patch: whether it shows anything now (a process with no started
 * activity restarts at once, a visible one waits for the screen to go off), whether it is a debug
 * build, and whether the device has room to apply a patch.
 */
public final class ForegroundMonitor {

    private ForegroundMonitor() {
    }

    public static boolean isInBackground() {
        return !BiliContext.isInForeground();
    }

    public static boolean isDebug() {
        Application app = BiliContext.getApplication();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 0 when the app's data partition has the given free bytes and the app's heap (its memory class, in
     * MB) reaches the 45 MB that merging a patch takes; else -21 for space, -22 for memory.
     */
    public static int checkSpaceAndMemory(long freeBytes, int memoryClass) {
        Application app = BiliContext.getApplication();
        if (app == null || app.getFilesDir().getUsableSpace() < freeBytes) {
            return -21;
        }
        return memoryClass < 45 ? -22 : 0;
    }

    /**
     * Runs its task once, when the screen next goes off.
     */
    public static class ScreenWaiter {

        public ScreenWaiter(Context context, final Runnable onScreenOff) {
            final Context app = context.getApplicationContext();
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    app.unregisterReceiver(this);
                    onScreenOff.run();
                }
            }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }
}
