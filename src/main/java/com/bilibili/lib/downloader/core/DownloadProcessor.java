/*
 * Handles a DownloadRequest through process, reports a priority per request, and takes a Context
 * through withContext, which returns a processor for chaining.
 */
package com.bilibili.lib.downloader.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.lib.downloader.DownloadRequest;

public interface DownloadProcessor {
    DownloadProcessor withContext(Context context);
    void process(DownloadRequest request);
    int getPriority(@NonNull DownloadRequest request);
}
