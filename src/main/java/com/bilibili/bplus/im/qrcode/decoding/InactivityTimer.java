/*
 * Finishes an activity once 300 seconds pass without a call to onActivity. The constructor starts
 * the countdown, and each onActivity cancels the pending finish and schedules a new one. shutdown
 * cancels it and stops the single scheduler thread. That thread is a daemon, so it does not keep
 * the process alive.
 */
package com.bilibili.bplus.im.qrcode.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    private final Activity activity;
    private ScheduledFuture<?> inactivityFuture = null;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public void onActivity() {
        cancelPending();
        // For example, calls at 0 s and 200 s leave the finish due at 500 s.
        inactivityFuture = executor.schedule(new FinishTask(activity), 300L, TimeUnit.SECONDS);
    }
    private void cancelPending() {
        if (inactivityFuture != null) {
            // Passing true lets the cancel interrupt the finish task if it is already running.
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }
    public void shutdown() {
        cancelPending();
        // Any onActivity call after this is rejected by the executor with an exception, so
        // shutdown must be the last call.
        executor.shutdown();
    }
    private static final class FinishTask implements Runnable {
        private final Activity activity;

        public FinishTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the scheduler's daemon thread, not on the main thread.
            activity.finish();
        }
    }
    private static final class DaemonThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    }
}
