/*
 * Holds one download task's identity, target location and running progress as plain mutable
 * fields. An entity is built once through Builder and then updated through setters or the public
 * fields. Builder has chaining methods only for the id, url, file name and file path; progress,
 * speed, state and hint are public Builder fields set directly, and both sizes start at zero. The
 * private constructor copies every Builder value, so later changes to the Builder do not reach an
 * entity already built.
 */
package com.bilibili.studio.videoeditor.download;

import android.support.annotation.Keep;

@Keep
public class TaskDownloadEntity {

    public long taskId;
    public String url;
    public String filePath;
    public String fileName;

    /**
     * Both start at 0 from Builder, which has no method for them, so they are set after build.
     */
    public long totalSize;
    public long loadedSize;
    /**
     * Public only, with no getter or setter; toString still prints it.
     */
    public int downloadProgress;
    public float downloadSpeed;
    public int downloadState;
    public String downloadHintMsg;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getLoadedSize() {
        return loadedSize;
    }

    public void setLoadedSize(long loadedSize) {
        this.loadedSize = loadedSize;
    }

    public float getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(float downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getDownloadHintMsg() {
        return downloadHintMsg;
    }

    public void setDownloadHintMsg(String downloadHintMsg) {
        this.downloadHintMsg = downloadHintMsg;
    }

    private TaskDownloadEntity(Builder builder) {
        taskId = builder.taskId;
        url = builder.url;
        filePath = builder.filePath;
        fileName = builder.fileName;
        totalSize = builder.totalSize;
        loadedSize = builder.loadedSize;
        downloadProgress = builder.downloadProgress;
        downloadSpeed = builder.downloadSpeed;
        downloadState = builder.downloadState;
        downloadHintMsg = builder.downloadHintMsg;
    }

    /**
     * Each build() call makes a new entity from the current values, so one Builder can produce
     * several entities with the same id unless taskId is changed in between.
     */
    public static class Builder {

        private long taskId;
        private String url;
        private String filePath;
        private String fileName;
        private long totalSize = 0;
        private long loadedSize = 0;
        /**
         * Unlike the fields above, these four are public and have no chaining method; set them
         * directly before build().
         */
        public int downloadProgress;
        public float downloadSpeed;
        public int downloadState;
        public String downloadHintMsg;


        public Builder taskId(long taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public TaskDownloadEntity build() {
            return new TaskDownloadEntity(this);
        }

    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null one prints as 'null' inside the
        // quotes.
        return "TaskDownloadEntity{" +
                "taskId=" + taskId +
                ", url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", totalSize=" + totalSize +
                ", loadedSize=" + loadedSize +
                ", downloadProgress=" + downloadProgress +
                ", downloadSpeed=" + downloadSpeed +
                ", downloadState=" + downloadState +
                ", downloadHintMsg='" + downloadHintMsg + '\'' +
                '}';
    }
}
