package com.bilibili.studio.videoeditor.download;

import java.util.concurrent.ConcurrentHashMap;

/** The added download tasks by task id, until removed. */
class TaskStorage {
    private static final ConcurrentHashMap<Long, TaskDownloadInfo> TASKS = new ConcurrentHashMap<>();

    static void add(TaskDownloadInfo info) {
        TASKS.put(info.getEntity().getTaskId(), info);
    }

    static TaskDownloadInfo get(long taskId) {
        return TASKS.get(taskId);
    }

    static void remove(long taskId) {
        TASKS.remove(taskId);
    }
}
