/*
 * Checked exception that carries an integer error code next to its message and optional cause,
 * read back with getErrorCode.
 */
package com.bilibili.lib.downloader.core;

public class DownloadError extends Exception {
    int mErrorCode;

    public int getErrorCode() {
        return mErrorCode;
    }

    public DownloadError(int errorCode, String message) {
        super(message);
        this.mErrorCode = errorCode;
    }
    public DownloadError(int errorCode, String message, Throwable e) {
        super(message, e);
        this.mErrorCode = errorCode;
    }
}
