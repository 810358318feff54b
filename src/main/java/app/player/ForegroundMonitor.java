package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bilibili.base.BiliContext;

/**
 * Whether the app shows anything now, for the hot patch's restart: a process with no started
 * activity restarts at once; a visible one waits for the screen to go off.
 */
public final class ForegroundMonitor {

    private ForegroundMonitor() {
    }

    public static boolean isInBackground() {
        return !BiliContext.isInForeground();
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
