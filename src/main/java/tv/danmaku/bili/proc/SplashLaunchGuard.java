/*
 * Singleton state listener that turns visible-count changes into ShortcutManager onShown, onHidden
 * and onRestored calls for the most recently started activity. Splash screens are skipped.
 * ActivityTrackingListener supplies that activity and the pending intent-handler flag. The flag
 * lets a change from 1 to 2 count as a restore when the first visible activity was an
 * IntentHandlerActivity.
 */
package tv.danmaku.bili.proc;

import android.app.Activity;
import android.content.Context;

import app.player.ShortcutManager;

import com.bilibili.base.BiliContext;
import com.bilibili.base.ipc.ActivityStateManager;
import com.bilibili.teenagersmode.ui.TeenagersModeTimeUpActivity;

import java.lang.ref.WeakReference;

import tv.danmaku.bili.ui.intent.IntentHandlerActivity;
import tv.danmaku.bili.ui.splash.HotSplashActivity;
import tv.danmaku.bili.ui.splash.SplashActivity;

public class SplashLaunchGuard implements ActivityStateManager.StateListener {
    private static SplashLaunchGuard instance;
    /**
     * Weak, so the guard does not keep a finished activity alive; once it is cleared, the
     * Application context is used instead.
     */
    private WeakReference<Activity> activityRef;
    private ShortcutManager launchTracker = ShortcutManager.getInstance();
    private boolean pendingIntentHandler;
    
    private SplashLaunchGuard() {
    }
    
    public static SplashLaunchGuard getInstance() {
        if (instance == null) {
            instance = new SplashLaunchGuard();
        }
        return instance;
    }
    
    @Override
    public void onVisibleCountChanged(int from, int to) {
        Context activity = activityRef != null && activityRef.get() != null ? activityRef.get() : null;
        if (activity == null) {
            activity = BiliContext.getApplication();
        }
        if (!(activity instanceof SplashActivity) && !(activity instanceof HotSplashActivity)) {
            if (to > from) {
                // An IntentHandlerActivity becoming visible only sets the flag and returns. On the
                // next rise, from 1 to 2 with another activity, onShown and then onRestored fire,
                // and the flag is cleared.
                if (activity instanceof IntentHandlerActivity) {
                    pendingIntentHandler = true;
                    return;
                } else {
                    launchTracker.onShown(activity);
                }
            }
            // Example: going from 1 to 0 reports onHidden; going from 0 to 1 with an ordinary
            // activity reports onShown and then onRestored.
            if (from > to && to == 0) {
                launchTracker.onHidden(activity);
            } else if (from == 0 || (from == 1 && pendingIntentHandler)) {
                if (to > from) {
                    launchTracker.onRestored(activity);
                    if (pendingIntentHandler) {
                        pendingIntentHandler = false;
                    }
                }
            }
            // Forgets the time-up activity so later events fall back to the Application context.
            if (activity instanceof TeenagersModeTimeUpActivity) {
                activityRef = null;
            }
        }
    }
    
    @Override
    public void onForegroundCountChanged(int from, int to) {}
    
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
    
    public void setPendingIntentHandler(boolean pending) {
        pendingIntentHandler = pending;
    }
}
