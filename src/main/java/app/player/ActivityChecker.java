package app.player;

import android.app.Activity;

/**
 * Whether an activity is still alive for work on its screen: neither finishing nor destroyed.
 */
public final class ActivityChecker {
    private ActivityChecker() {
    }

    public static boolean isActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
