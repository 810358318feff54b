package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Stand-in for the Bugly crash-reporting SDK (its served aar is empty, and its upload server can't
 * be had): the module that CrashReport.initCrashReport sets up. Reports stay on this device (the
 * app log).
 */
public final class CrashModule {
    private static final CrashModule INSTANCE = new CrashModule();
    private volatile boolean initialized;

    public static CrashModule getInstance() {
        return INSTANCE;
    }

    public boolean hasInitialized() {
        return initialized;
    }

    public synchronized void init(Context context, boolean debug, CrashReport.UserStrategy strategy) {
        if (initialized) return;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final CrashReport.CrashHandleCallback callback = strategy == null ? null : strategy.getCrashHandleCallback();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (callback != null) {
                    callback.onCrashHandleStart(CrashReport.CrashHandleCallback.CRASHTYPE_JAVA_CRASH,
                            e.getClass().getName(), e.getMessage(), android.util.Log.getStackTraceString(e));
                }
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
        initialized = true;
    }
}
