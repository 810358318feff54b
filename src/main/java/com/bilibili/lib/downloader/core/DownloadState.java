/*
 * Read-only view of a task: whether it finished and its progress.
 */
package com.bilibili.lib.downloader.core;

public interface DownloadState {
    boolean isFinished();
    int getProgress();
}
