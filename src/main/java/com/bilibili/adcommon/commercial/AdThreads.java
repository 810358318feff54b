/*
 * Hands out lazily created Handlers by integer type 0 through 4 for posting work onto named
 * threads. Type 0 wraps the main looper. Each other type gets its own started HandlerThread named
 * from threadNames at the same index, created on first use and never quit here. post, postDelayed
 * and removeCallbacks each resolve the handler through getHandler first.
 */
package com.bilibili.adcommon.commercial;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;

public class AdThreads {

    private static final Handler[] handlers = new Handler[5];
    private static final String[] threadNames = new String[]{
            "thread_ui",
            "thread_ad",
            "thread_ad_mma",
            "thread_strict",
            "thread_content"
    };
    private static final Object lock = new Object();
    private static final HashMap<String, Handler> handlersByName = new HashMap<String, Handler>(4);

    /**
     * Out-of-range types throw IndexOutOfBoundsException. The null check is repeated inside the
     * lock on the handlers array, so concurrent first callers create only one thread per type.
     */
    public static Handler getHandler(int type) {
        if (type < 0 || type >= handlers.length) {
            throw new IndexOutOfBoundsException();
        }
        if (handlers[type] == null) {
            synchronized (handlers) {
                if (handlers[type] != null) {
                    return handlers[type];
                }
                Handler handler = null;
                if (type == 0) {
                    handler = new Handler(Looper.getMainLooper());
                } else {
                    HandlerThread thread = new HandlerThread(threadNames[type], 1);
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
                handlers[type] = handler;
            }
        }
        return handlers[type];
    }

    public static void post(int type, Runnable action) {
        getHandler(type).post(action);
    }

    public static void postDelayed(int type, Runnable action, long delayMillis) {
        getHandler(type).postDelayed(action, delayMillis);
    }

    public static void removeCallbacks(int type, Runnable action) {
        getHandler(type).removeCallbacks(action);
    }
}
