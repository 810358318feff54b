/*
 * Checked exception for download failures that carries an integer error code along with the
 * message and an optional cause, read back through getErrorCode.
 */
package com.bilibili.lib.fasthybrid.utils.downloader.core;

public class DownloadError extends Exception {

    int mErrorCode;

    public int getErrorCode() {
        return mErrorCode;
    }

    public DownloadError(int errorCode, String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    public DownloadError(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mErrorCode = errorCode;
    }
}
