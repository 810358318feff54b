package com.bilibili.studio.videoeditor.download;

/**
 * Hears one download task (TaskDownloadManager.addListener), on the main thread: it started, its
 * progress (0..1, bytes loaded and in all, its state), the file it finished in, or its failure.
 */
public interface TaskDownloadListener {
    void onStart(long taskId);

    void onProgress(long taskId, float progress, long loadedSize, long totalSize, int state);

    void onFinish(long taskId, String filePath, String fileName);

    void onError(long taskId, String message, long loadedSize, long totalSize);
}
