/*
 * Static entry point for downloads: addTask wraps an entity with a new DownloadTask and stores it,
 * and startTask looks it up by id and hands its task to the shared pool. removeTask undoes both
 * and drops the task's listener. init must run before starting or removing a task, since
 * TaskExecutor's pool is null until then.
 */
package com.bilibili.studio.videoeditor.download;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class TaskDownloadManager {

    /**
     * 初始化下载管理者
     */
    public static void init() {
        TaskExecutor.ensurePool();
    }

    /**
     * 添加要下载的任务
     */
    public static void addTask(@NotNull TaskDownloadEntity entity) {
        TaskDownloadInfo taskDownloadInfo = createInfo(entity);
        TaskStorage.add(taskDownloadInfo);
    }

    /**
     * 移除下载的任务
     */
    public static void removeTask(TaskDownloadInfo info) {
        if (info != null) {
            // ThreadPoolExecutor.remove only takes out a task still waiting in the queue; one
            // already running keeps running.
            TaskExecutor.remove(info.getTask());
            TaskStorage.remove(info.getEntity().getTaskId());
            DownloadListenerRegistry.getInstance().removeListener(info.getEntity().getTaskId());
        }
    }

    /**
     * 移除下载的任务
     */
    public static void removeTaskById(long taskId) {
        TaskDownloadInfo info = TaskStorage.get(taskId);
        removeTask(info);
    }

    /**
     * 启动任务
     */
    public static void startTask(long taskId) {
        TaskDownloadInfo info = TaskStorage.get(taskId);
        if (info == null) {
            // An unknown id is only logged; nothing is queued.
            BLog.e("TaskDownloadManager", "startTask failed ,taskDownloadInfo == null");
        } else {
            TaskExecutor.execute(info.getTask());
        }
    }

    /**
     * 添加下载的监听器
     */
    public static void addListener(long taskId, TaskDownloadListener listener) {
        DownloadListenerRegistry.getInstance().addListener(taskId, listener);
    }

    /**
     * 创建下载的具体封装体
     */
    @NotNull
    private static TaskDownloadInfo createInfo(@NotNull TaskDownloadEntity entity) {
        return new TaskDownloadInfo(entity, new DownloadTask(entity));
    }

}
