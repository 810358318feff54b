/*
 * Buffers analytics events on a worker handler and hands them to a service for reporting. Single
 * events and batches are posted to the worker and collected in a ten-slot array. They are flushed
 * as soon as ten are held, or by a message one second after the first pending event. Delivery runs
 * on the UI handler: it tries the remote service, then the local one, then reports directly
 * through InfoEyesHandler on the worker. pendingEvents and pendingCount are touched only from the
 * worker, while remoteFailed is static and shared.
 */
package com.bilibili.lib.infoeyes;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.player.HandlerFactory;

import java.util.ArrayList;

final class EventDispatcher {
    /**
     * Never holds more than ten entries; handleBatch and handleEvent flush before an append could
     * overflow it.
     */
    private final InfoEyesEvent[] pendingEvents;

    private final Handler uiHandler;      // UI thread
    private final Handler workHandler;    // Worker thread
    private int pendingCount;
    private final Context context;

    public EventDispatcher(Context context) {
        this.context = context;
        pendingEvents = new InfoEyesEvent[10];
        workHandler = HandlerFactory.getHandler(1);
        uiHandler = HandlerFactory.getHandler(0);
    }


    public void enqueueBatch(final ArrayList<InfoEyesEvent> events) {
        if (context != null && events != null && !events.isEmpty()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleBatch(events);
                }
            });
        }
    }

    public void enqueueEvent(final InfoEyesEvent event) {
        // Events with an empty action are dropped before reaching the worker.
        if (context != null && event != null && event.hasAction()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleEvent(event);
                }
            });
        }
    }

    /**
     * Set after the first failed remote start and never cleared, so from then on every instance
     * goes straight to the local service.
     */
    private static boolean remoteFailed = false;

    static boolean isRemoteFailed() {
        return remoteFailed;
    }

    @WorkerThread
    private void handleBatch(@NonNull ArrayList<InfoEyesEvent> events) {
        // Example: 4 pending plus 7 incoming makes 11, so both go out as one batch; 4 plus 3 is
        // stored and waits for the timer.
        final int total = pendingCount + events.size();
        if (total >= 10) {
            workHandler.removeMessages(563);
            final ArrayList<InfoEyesEvent> events1 = new ArrayList<>(total);
            // Pending events without an action are skipped, and every slot is cleared; incoming
            // events are appended as given.
            for (int i = 0; i < pendingCount; i++) {
                InfoEyesEvent event = pendingEvents[i];
                if (event != null && event.hasAction()) {
                    events1.add(event);
                }
                pendingEvents[i] = null;
            }
            events1.addAll(events);
            try {
                sendBatch(events1);
            } finally {
                pendingCount = 0;
            }
            return;
        }

        for (InfoEyesEvent event : events) {
            pendingEvents[pendingCount++] = event;
        }
        scheduleFlush();
    }

    @WorkerThread
    private void handleEvent(InfoEyesEvent event) {
        // Guards against a full buffer so the append below stays in range.
        if (pendingCount >= 10) {
            flushPending();
        }
        pendingEvents[pendingCount++] = event;
        if (pendingCount == 10) {
            flushPending();
            return;
        }
        scheduleFlush();
    }

    /**
     * Only one flush message exists at a time, so the delay runs from the first pending event and
     * later events do not push it back.
     */
    private void scheduleFlush() {
        if (!workHandler.hasMessages(563)) {
            final Message msg = Message.obtain(workHandler, flushTask);
            msg.what = 563;
            workHandler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 1000L);
        }
    }

    @WorkerThread
    private void flushPending() {
        // A single pending event goes out with the single-event extra; any other count is sent as
        // a list.
        if (pendingCount == 1) {
            try {
                InfoEyesEvent event = pendingEvents[0];
                if (event != null) {
                    sendEvent(event);
                }
            } finally {
                pendingEvents[0] = null;
                pendingCount = 0;
            }
        } else {
            try {
                final ArrayList<InfoEyesEvent> events = new ArrayList<>(pendingCount);
                for (int i = 0; i < pendingCount; i++) {
                    InfoEyesEvent event = pendingEvents[i];
                    if (event != null && event.hasAction()) {
                        events.add(event);
                    }
                    pendingEvents[i] = null;
                }
                sendBatch(events);
            } finally {
                pendingCount = 0;
            }
        }
    }

    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker as the message callback. It skips the flush when a flush on
            // reaching ten has already emptied the buffer.
            if (pendingCount > 0) {
                flushPending();
            }
        }
    };

    private void sendBatch(final ArrayList<InfoEyesEvent> events) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("com.bilibili.EXTRA_INFOEYE_ARRAY_DATA", events);
                // Once a remote start has failed, sends go straight to the local service; if that
                // also fails, the events are reported directly.
                if (!isRemoteFailed()) {
                    intent.setClass(context, InfoEyesRemoteService.class);
                    if (tryStartService(intent, true)) return;
                    remoteFailed = true;
                }

                intent.setClass(context, InfoEyesLocalService.class);
                if (!tryStartService(intent, false)) {
                    fallbackBatch(events);
                }
            }
        });
    }

    private void sendEvent(final InfoEyesEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("com.bilibili.EXTRA_INFOEYE_DATA", event);
                if (!isRemoteFailed()) {
                    intent.setClass(context, InfoEyesRemoteService.class);
                    if (tryStartService(intent, true)) return;
                    remoteFailed = true;
                }

                intent.setClass(context, InfoEyesLocalService.class);
                if (!tryStartService(intent, false)) {
                    fallbackEvent(event);
                }
            }
        });
    }

    @UiThread
    private boolean tryStartService(Intent intent, boolean remote) {
        boolean started = false;
        try {
            started = context.startService(intent) != null;
        } catch (Exception e) {
            final int code = remote ? InfoEyesException.E_START_REMOTE_SERVICE : InfoEyesException.E_START_LOCAL_SERVICE;
            InfoEyesCore.getInstance().logDebug(code, null);
        }
        return started;
    }

    /**
     * Hands the batch to InfoEyesHandler on the worker with true as the second argument, where the
     * service path passes false.
     */
    private void fallbackBatch(@NonNull final ArrayList<InfoEyesEvent> events) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                InfoEyesHandler.getInstance(context).reportEvents(events, true);
            }
        });
    }

    private void fallbackEvent(@NonNull final InfoEyesEvent event) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                InfoEyesHandler.getInstance(context).reportEvent(event, true);
            }
        });
    }

}
