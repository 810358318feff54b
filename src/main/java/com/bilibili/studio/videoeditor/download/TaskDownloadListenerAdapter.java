package com.bilibili.studio.videoeditor.download;

/**
 * Empty defaults, so a subclass overrides only the callbacks it uses.
 */
public abstract class TaskDownloadListenerAdapter implements TaskDownloadListener {

    @Override
    public void onStart(long taskId) {

    }

    @Override
    public void onComplete(long taskId) {

    }

    @Override
    public void onProgress(long taskId, long progress, long max) {

    }
}
