/*
 * Download callbacks for start, failure with code and message, and progress with byte counts,
 * percent and speed, plus a poll for cancellation.
 */
package com.bilibili.lib.fasthybrid.utils.downloader.core;

import com.bilibili.lib.fasthybrid.utils.downloader.DownloadRequest;

public interface DownloadListener2 {
    void onStart(DownloadRequest request);

    void onFailure(DownloadRequest request, int errorCode, String errMsg);

    void onProgress(DownloadRequest request, long downloaded, long total, int percent,long speed);

    boolean isCancelled();
}
