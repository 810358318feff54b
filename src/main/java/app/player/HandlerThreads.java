package app.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Handlers by index: 0 is the main thread; each other index has its own background thread,
 * started on first use and kept.
 */
public final class HandlerThreads {

    private static final String[] NAMES = {"thread_main", "thread_background", "thread_player", "thread_preload"};
    private static final Handler[] HANDLERS = new Handler[NAMES.length];

    private HandlerThreads() {
    }

    public static Handler getHandler(int index) {
        synchronized (HANDLERS) {
            if (HANDLERS[index] == null) {
                Looper looper;
                if (index == 0) {
                    looper = Looper.getMainLooper();
                } else {
                    HandlerThread thread = new HandlerThread(NAMES[index]);
                    thread.start();
                    looper = thread.getLooper();
                }
                HANDLERS[index] = new Handler(looper);
            }
            return HANDLERS[index];
        }
    }

    public static Looper getLooper(int index) {
        return getHandler(index).getLooper();
    }

    public static void post(int index, Runnable action) {
        getHandler(index).post(action);
    }

    public static void postDelayed(int index, Runnable action, long delayMillis) {
        getHandler(index).postDelayed(action, delayMillis);
    }
}
