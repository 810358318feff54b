package app.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Handlers of the app's threads by number: 0 is the main thread, 1, 2 and 3 are background
 * threads, started on first use. Callers name the same calls several ways (handler, create,
 * schedule, dispatch...); each alias does what its plain form does. A thread may also be named
 * (get("boot_up")): it is started on first use and kept.
 */
public final class HandlerFactory {
    public static final int THREAD_UI = 0;
    private static final String[] NAMES = {null, "bili-background", "bili-io", "bili-report"};
    private static final Handler[] HANDLERS = new Handler[NAMES.length];
    private static final Map<String, Handler> NAMED = new HashMap<>();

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

    public static synchronized Handler get(String name) {
        Handler handler = NAMED.get(name);
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread(name);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            NAMED.put(name, handler);
        }
        return handler;
    }

    public static Handler handler(int thread) {
        return getHandler(thread);
    }

    public static Handler create(int thread) {
        return getHandler(thread);
    }

    public static Handler createHandler(int thread) {
        return getHandler(thread);
    }

    public static Handler obtainHandler(int thread) {
        return getHandler(thread);
    }

    public static Handler createScheduler(int thread) {
        return getHandler(thread);
    }

    public static Handler getExecutor(int thread) {
        return getHandler(thread);
    }

    public static Looper ioThread(int thread) {
        return getLooper(thread);
    }

    public static void post(int thread, Runnable runnable, long delayMillis) {
        postDelayed(thread, runnable, delayMillis);
    }

    public static void schedule(int thread, Runnable runnable) {
        post(thread, runnable);
    }

    public static void execute(int thread, Runnable runnable) {
        post(thread, runnable);
    }

    public static void postMessage(int thread, Runnable runnable) {
        post(thread, runnable);
    }

    public static void dispatch(int thread, Runnable runnable) {
        post(thread, runnable);
    }

    /** Runs the task now when called on that thread, else posts it there. */
    public static void runOnThread(int thread, Runnable runnable) {
        if (isCurrentThread(thread)) {
            runnable.run();
        } else {
            post(thread, runnable);
        }
    }

    public static void cancel(int thread, Runnable runnable) {
        removeCallbacks(thread, runnable);
    }

    public static boolean isValid(int thread) {
        return isCurrentThread(thread);
    }

    public static boolean isSupported(int thread) {
        return isCurrentThread(thread);
    }

    public static boolean assertThread(int thread) {
        return isCurrentThread(thread);
    }
}
