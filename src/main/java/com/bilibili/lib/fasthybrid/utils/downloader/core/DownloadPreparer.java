/*
 * Hook that receives a non-null request on a worker thread just before its download begins.
 */
package com.bilibili.lib.fasthybrid.utils.downloader.core;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.bilibili.lib.fasthybrid.utils.downloader.DownloadRequest;

public interface DownloadPreparer {
    @WorkerThread
    void onBeforeDownload(@NonNull DownloadRequest request);
}
