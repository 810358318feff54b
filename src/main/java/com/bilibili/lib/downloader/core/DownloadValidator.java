package com.bilibili.lib.downloader.core;

import com.bilibili.lib.downloader.DownloadRequest;

/**
 * Implementations reject a request by throwing DownloadError, not by returning a value.
 */
public interface DownloadValidator {
    /**
     * @throw DownloadError when validate failed
     */
    void validate(DownloadRequest request) throws DownloadError;
}
