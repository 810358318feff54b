package com.bilibili.studio.videoeditor.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** The listeners of each download task; a task's events reach them on the main thread. */
class DownloadListenerRegistry {
    private static final DownloadListenerRegistry INSTANCE = new DownloadListenerRegistry();
    private final ConcurrentHashMap<Long, List<TaskDownloadListener>> listeners = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    static DownloadListenerRegistry getInstance() {
        return INSTANCE;
    }

    void addListener(long taskId, TaskDownloadListener listener) {
        List<TaskDownloadListener> list = listeners.get(taskId);
        if (list == null) {
            list = new ArrayList<>();
            List<TaskDownloadListener> existing = listeners.putIfAbsent(taskId, list);
            if (existing != null) list = existing;
        }
        synchronized (list) {
            list.add(listener);
        }
    }

    void removeListener(long taskId) {
        listeners.remove(taskId);
    }

    interface Event {
        void send(TaskDownloadListener listener);
    }

    void dispatch(long taskId, Event event) {
        main.post(() -> {
            List<TaskDownloadListener> list = listeners.get(taskId);
            if (list == null) return;
            List<TaskDownloadListener> copy;
            synchronized (list) {
                copy = new ArrayList<>(list);
            }
            for (TaskDownloadListener listener : copy) {
                event.send(listener);
            }
        });
    }
}
