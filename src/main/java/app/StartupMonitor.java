package app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.player.ElapsedTimer;

/**
 * Watches the start for the startup report: once the app leaves the foreground (its last started
 * activity stops), the start's timer is paused, and the spans it reports are marked as measured
 * with the app in the background (SplashSpanProcessor).
 */
public final class StartupMonitor implements Application.ActivityLifecycleCallbacks {
    private static final StartupMonitor INSTANCE = new StartupMonitor();

    private Application app;
    private int started;

    private StartupMonitor() {
    }

    public static StartupMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (app == application) {
            return;
        }
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(this);
        }
        app = application;
        started = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            ElapsedTimer.INSTANCE.setPaused(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
