package app.player;

import android.app.Activity;
import android.content.Context;

/**
 * Reports the show and hide of each trackable page (an activity that is a TrackablePage) as the
 * process's activities resume and pause.
 */
public final class PageTracker {
    private final PageLifecycleTracker tracker = new PageLifecycleTracker();

    private PageTracker() {
    }

    public static PageTracker create(Context context) {
        return new PageTracker();
    }

    public void markResumed(Activity activity) {
        tracker.onActivityResumed(activity);
    }

    public void markPaused(Activity activity) {
        tracker.onActivityPaused(activity);
    }
}
