/*
 * Base for download failures that carries an integer error code next to the usual message and
 * cause; one subclass appends that code to its message.
 */
package com.bilibili.videodownloader.exceptions;

public abstract class DownloadException extends Exception {

    /**
     * Set once by each constructor, and readable directly or through getErrorCode.
     */
    public final int mErrorCode;

    public DownloadException(int error, String detailMessage) {
        super(detailMessage);
        mErrorCode = error;
    }

    public DownloadException(int error, Throwable throwable) {
        super(throwable);
        mErrorCode = error;
    }

    public DownloadException(
            int error, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mErrorCode = error;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
