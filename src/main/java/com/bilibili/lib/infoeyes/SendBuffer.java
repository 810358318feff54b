package com.bilibili.lib.infoeyes;

import android.support.annotation.NonNull;

import app.player.HandlerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the events of the async mode and hands them on in one flush, 20 at once or 1 s after
 * the first one waits, on the report handler.
 */
final class SendBuffer {
    private final SendCallback callback;
    private final List<InfoEyesEvent> events = new ArrayList<>();
    private boolean scheduled;

    interface SendCallback {
        void onFlush(@NonNull List<InfoEyesEvent> events);
    }

    SendBuffer(SendCallback callback) {
        this.callback = callback;
    }

    void addEvents(@NonNull List<InfoEyesEvent> added) {
        synchronized (events) {
            events.addAll(added);
            if (events.size() >= 20) {
                HandlerFactory.removeCallbacks(1, flushTask);
                scheduled = false;
                HandlerFactory.post(1, flushTask);
            } else if (!scheduled) {
                scheduled = true;
                HandlerFactory.postDelayed(1, flushTask, 1000L);
            }
        }
    }

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            List<InfoEyesEvent> batch;
            synchronized (events) {
                scheduled = false;
                if (events.isEmpty()) return;
                batch = new ArrayList<>(events);
                events.clear();
            }
            callback.onFlush(batch);
        }
    };
}
