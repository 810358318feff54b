package com.bilibili.base.ipc;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the created ("foreground") and started ("visible") activities that the processes record
 * here, and tells its listeners of each change as (before, after). Each record call returns the
 * count after the change.
 */
public final class ActivityStateManager {

    public interface StateListener {
        void onVisibleCountChanged(int from, int to);

        void onForegroundCountChanged(int from, int to);
    }

    public interface ErrorListener {
        void onError(Throwable tr);
    }

    private static final ActivityStateManager INSTANCE = new ActivityStateManager();

    private final List<StateListener> listeners = new ArrayList<>();
    private int visibleCount;
    private int foregroundCount;
    private ErrorListener errorListener;

    private ActivityStateManager() {
    }

    public static ActivityStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * A listener's error goes to errorListener from then on (rethrown before).
     */
    public synchronized void init2(@NonNull Context ctx, ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public synchronized void addListener(@NonNull StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(@NonNull StateListener listener) {
        listeners.remove(listener);
    }

    public synchronized int getVisibleCount() {
        return visibleCount;
    }

    public synchronized int getForegroundCount() {
        return foregroundCount;
    }

    public int recordCreated(Activity activity) {
        return changeForeground(1);
    }

    public int recordDestroyed(Activity activity) {
        return changeForeground(-1);
    }

    public int recordStarted(Activity activity) {
        return changeVisible(1);
    }

    public int recordStopped(Activity activity) {
        return changeVisible(-1);
    }

    private int changeVisible(int delta) {
        int from, to;
        StateListener[] copy;
        synchronized (this) {
            from = visibleCount;
            visibleCount = visibleCount + delta;
            to = visibleCount;
            copy = listeners.toArray(new StateListener[0]);
        }
        for (StateListener l : copy) {
            try {
                l.onVisibleCountChanged(from, to);
            } catch (RuntimeException e) {
                onError(e);
            }
        }
        return to;
    }

    private int changeForeground(int delta) {
        int from, to;
        StateListener[] copy;
        synchronized (this) {
            from = foregroundCount;
            foregroundCount = foregroundCount + delta;
            to = foregroundCount;
            copy = listeners.toArray(new StateListener[0]);
        }
        for (StateListener l : copy) {
            try {
                l.onForegroundCountChanged(from, to);
            } catch (RuntimeException e) {
                onError(e);
            }
        }
        return to;
    }

    private void onError(RuntimeException e) {
        ErrorListener l = errorListener;
        if (l == null) {
            throw e;
        }
        l.onError(e);
    }
}
