package app.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.bili.proc.ActivityLifecycleDispatcher;

/**
 * Hands the process's started and created activity counts, as (before, after), on to the
 * callbacks that parts of the app register (a floating player pauses when the app comes back,
 * for one).
 */
public final class ActivityCountTracker implements ActivityLifecycleDispatcher.ActivityCountListener {

    public interface ActivityCountListener {
        void onStartedCountChanged(Activity activity, int from, int to);

        void onCreatedCountChanged(Activity activity, int from, int to);
    }

    private static final ActivityCountTracker INSTANCE = new ActivityCountTracker();
    private static final List<ActivityCountListener> callbacks = new CopyOnWriteArrayList<>();

    private ActivityCountTracker() {
    }

    public static ActivityCountTracker getInstance() {
        return INSTANCE;
    }

    public static void registerCallback(ActivityCountListener listener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    public static void unregisterCallback(ActivityCountListener listener) {
        callbacks.remove(listener);
    }

    @Override
    public void onStartedCountChanged(Activity activity, int originCount, int destCount) {
        for (ActivityCountListener l : callbacks) {
            l.onStartedCountChanged(activity, originCount, destCount);
        }
    }

    @Override
    public void onCreatedCountChanged(Activity activity, int originCount, int destCount) {
        for (ActivityCountListener l : callbacks) {
            l.onCreatedCountChanged(activity, originCount, destCount);
        }
    }
}
