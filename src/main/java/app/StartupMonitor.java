package app;

import android.app.Activity;
import android.app.Application;

import app.player.ElapsedTimer;
import tv.danmaku.bili.proc.ActivityLifecycleDispatcher;

/**
 * Watches the start for the startup report: once the app leaves the foreground (the process's
 * started activities, as ActivityLifecycleDispatcher counts them, drop to none), the start's timer
 * is paused, and the spans it reports are marked as measured with the app in the background
 * (SplashSpanProcessor).
 */
public final class StartupMonitor implements ActivityLifecycleDispatcher.ActivityCountListener {
    private static final StartupMonitor INSTANCE = new StartupMonitor();

    private StartupMonitor() {
    }

    public static StartupMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        ActivityLifecycleDispatcher.addActivityListener(this);
    }

    @Override
    public void onStartedCountChanged(Activity activity, int originCount, int destCount) {
        if (destCount == 0) {
            ElapsedTimer.INSTANCE.setPaused(true);
        }
    }

    @Override
    public void onCreatedCountChanged(Activity activity, int originCount, int destCount) {
    }
}
