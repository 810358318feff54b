/*
 * Contract for running one download request, reporting failure by throwing DownloadError.
 */
package com.bilibili.lib.fasthybrid.utils.downloader.core;

import com.bilibili.lib.fasthybrid.utils.downloader.DownloadRequest;

public interface DownloadExecutor {
    void execute(DownloadRequest request) throws DownloadError;
}
