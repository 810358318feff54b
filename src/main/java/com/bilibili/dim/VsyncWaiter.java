/*
 * Requests one vsync callback per asyncWaitForVsync call and passes its frame time, with the
 * caller's cookie, to native code. A lazily started HandlerThread hosts the Choreographer, so
 * frame callbacks run there; release quits the thread, and the next request starts a new one.
 */
package com.bilibili.dim;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Choreographer;

public class VsyncWaiter {

    public static float refreshRateFPS = 0.0f;

    /**
     * The default of about 16.67 ms matches a 60 Hz display; the next frame time is estimated as
     * frameTimeNanos plus this value.
     */
    public static long refreshPeriodNanos = 16666666L;

    private static native void nativeOnVsync(long frameTimeNanos, long nextFrameTimeNanos, long cookie);

    private static Handler handler;

    private static HandlerThread handlerThread;

    public synchronized static void asyncWaitForVsync(final long cookie) {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("DIMVsyncThread");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Choreographer.getInstance belongs to the calling looper thread, so it is fetched
                // inside the posted runnable; a frame callback fires only once, giving one vsync
                // per request.
                Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                    @Override
                    public void doFrame(long frameTimeNanos) {
                        nativeOnVsync(frameTimeNanos, frameTimeNanos + refreshPeriodNanos, cookie);
                    }
                });
            }
        });
    }

    public synchronized static void release() {
        HandlerThread th = handlerThread;
        handlerThread = null;
        handler = null;
        if (th != null) {
            th.quit();
        }
    }
}
