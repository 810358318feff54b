/*
 * Callbacks for one DownloadRequest: start, failure with code and text, and progress with totals,
 * percent and elapsed time; isPaused polls pause.
 */
package com.bilibili.lib.downloader.core;

import com.bilibili.lib.downloader.DownloadRequest;

public interface DownloadListener2 {
    void onStart(DownloadRequest request);
    void onFailure(DownloadRequest request, int errorCode, String errorInfo);
    void onProgress(DownloadRequest request, long total, long current, int percent, long eclpsedTime);
    boolean isPaused();
}
