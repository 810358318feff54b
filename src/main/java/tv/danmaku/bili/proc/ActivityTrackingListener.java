/*
 * Singleton IPC listener that forwards activity events to SplashLaunchGuard. Each rise in the
 * started count stores the activity there, and creation of an IntentHandlerActivity marks an
 * intent handler as pending.
 */
package tv.danmaku.bili.proc;

import android.app.Activity;

import tv.danmaku.bili.ui.intent.IntentHandlerActivity;

public class ActivityTrackingListener implements ActivityLifecycleDispatcher.IpcActivityListener {
    private static ActivityTrackingListener instance;
    
    private ActivityTrackingListener() {
        
    }
    
    public static ActivityTrackingListener getInstance() {
        if (instance == null) {
            instance = new ActivityTrackingListener();
        }
        return instance;
    }
    
    @Override
    public void onIpcStartedCountChanged(Activity activity, int originCount, int destCount) {
        // Only increases matter; stops, where dest is below origin, are ignored, so the guard
        // keeps the last started activity.
        if (destCount > originCount) {
            SplashLaunchGuard.getInstance().setActivity(activity);
        }
    }
    
    @Override
    public void onIpcCreatedCountChanged(Activity activity, int originCount, int destCount) {
        if (destCount > originCount && activity instanceof IntentHandlerActivity) {
            SplashLaunchGuard.getInstance().setPendingIntentHandler(true);
        }
    }
}
