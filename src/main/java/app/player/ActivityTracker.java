/*
 * Counts started activities through application-wide lifecycle callbacks to tell whether the app
 * is in the foreground, and notifies registered ActivityListeners only on the 0→1 and 1→0
 * transitions. getInstance lazily creates one shared tracker. register must be called with any
 * Context before the count can move. Later register calls do nothing because the callbacks field
 * is already set. Listeners added later see only the transitions that happen after they are added.
 */
package app.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker extends ImLogger {
    private final List<ActivityListener> listeners;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; zero means background,
     * which isForeground relies on.
     */
    private int startedCount;
    private static ActivityTracker instance;

    public ActivityTracker() {
        startedCount = 0;
        listeners = new ArrayList<>();
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void register(Context context) {
        // Guards against registering the callbacks twice, which would count every start and stop
        // twice.
        if (lifecycleCallbacks == null) {
            Application application = ((Application) context.getApplicationContext());
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Checked before incrementing, so listeners fire only on the first start: 0
                    // becomes 1 and notifies, while 1 becomes 2 silently.
                    if (startedCount == 0) {
                        notifyForeground();
                    }
                    startedCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Checked before decrementing, so background is reported only when the last
                    // started activity stops (1 → 0), not when 2 drops to 1.
                    if (startedCount == 1) {
                        notifyBackground();
                    }
                    startedCount--;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    private void notifyBackground() {
        for (ActivityListener listener : listeners) {
            listener.onBackground();
        }
    }

    private void notifyForeground() {
        for (ActivityListener listener : listeners) {
            listener.onForeground();
        }
    }

    public void addListener(ActivityListener listener) {
        // Duplicates by equals are dropped, so each listener is notified at most once per
        // transition.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
