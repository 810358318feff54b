package app.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Handlers of the app's threads by number: 0 is the main thread, 1, 2 and 3 are background
 * threads, started on first use.
 */
public final class HandlerFactory {
    public static final int THREAD_UI = 0;
    private static final String[] NAMES = {null, "bili-background", "bili-io", "bili-report"};
    private static final Handler[] HANDLERS = new Handler[NAMES.length];

    private HandlerFactory() {
    }

    public static synchronized Handler getHandler(int thread) {
        if (HANDLERS[thread] == null) {
            if (thread == THREAD_UI) {
                HANDLERS[thread] = new Handler(Looper.getMainLooper());
            } else {
                HandlerThread handlerThread = new HandlerThread(NAMES[thread]);
                handlerThread.start();
                HANDLERS[thread] = new Handler(handlerThread.getLooper());
            }
        }
        return HANDLERS[thread];
    }

    public static Looper getLooper(int thread) {
        return getHandler(thread).getLooper();
    }

    public static void post(int thread, Runnable runnable) {
        getHandler(thread).post(runnable);
    }

    public static void postDelayed(int thread, Runnable runnable, long delayMillis) {
        getHandler(thread).postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(int thread, Runnable runnable) {
        getHandler(thread).removeCallbacks(runnable);
    }

    public static boolean isCurrentThread(int thread) {
        return Looper.myLooper() == getLooper(thread);
    }
}
