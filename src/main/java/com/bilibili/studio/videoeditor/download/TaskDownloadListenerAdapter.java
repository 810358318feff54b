/*
 * Gives empty onStart, onFinish and onProgress bodies, so a listener subclass overrides only the
 * callbacks it needs.
 */
package com.bilibili.studio.videoeditor.download;

public abstract class TaskDownloadListenerAdapter implements TaskDownloadListener {

    @Override
    public void onStart(long taskId) {

    }

    @Override
    public void onFinish(long taskId, String filePath, String fileName) {

    }

    @Override
    public void onProgress(long taskId, float progress, long loadedSize, long totalSize, int state) {

    }
}
