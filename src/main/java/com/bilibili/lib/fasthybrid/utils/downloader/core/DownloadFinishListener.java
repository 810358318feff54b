/*
 * Callback given the request once its download finishes.
 */
package com.bilibili.lib.fasthybrid.utils.downloader.core;

import com.bilibili.lib.fasthybrid.utils.downloader.DownloadRequest;

public interface DownloadFinishListener {
    void onFinish(DownloadRequest request);
}
