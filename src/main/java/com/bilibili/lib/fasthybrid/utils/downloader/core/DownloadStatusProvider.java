/*
 * Exposes an integer status code and whether the outcome counts as successful.
 */
package com.bilibili.lib.fasthybrid.utils.downloader.core;

public interface DownloadStatusProvider {
    int getStatusCode();

    boolean isSuccessful();
}
