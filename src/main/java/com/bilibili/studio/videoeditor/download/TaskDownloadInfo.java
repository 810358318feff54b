/*
 * Pairs a task's entity with the DownloadTask built from it, so a storage lookup by id gives both
 * the data and the runnable to run or cancel.
 */
package com.bilibili.studio.videoeditor.download;

import org.jetbrains.annotations.NotNull;

public class TaskDownloadInfo {

    private TaskDownloadEntity entity;
    @NotNull
    private DownloadTask task;

    protected TaskDownloadInfo(TaskDownloadEntity entity, DownloadTask task) {
        this.entity = entity;
        this.task = task;
    }

    protected TaskDownloadEntity getEntity() {
        return entity;
    }

    @NotNull
    protected DownloadTask getTask() {
        return task;
    }

}
