/*
 * Two-step contract: init takes an Android Context, then execute handles one non-null
 * DownloadRequest and is annotated to run on a worker thread.
 */
package com.bilibili.lib.downloader.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.bilibili.lib.downloader.DownloadRequest;

public interface DownloadInitializer {
    void init(Context context);

    @WorkerThread
    void execute(@NonNull DownloadRequest request);

}
