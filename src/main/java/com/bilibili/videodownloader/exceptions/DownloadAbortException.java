/*
 * A DownloadException subtype whose three constructors hand the error code, message and cause
 * straight to the matching parent constructors.
 */
package com.bilibili.videodownloader.exceptions;

public class DownloadAbortException extends DownloadException {
    private static final long serialVersionUID = -5769226561455491257L;

    public DownloadAbortException(int error, String message) {
        super(error, message);
    }

    public DownloadAbortException(int error, Throwable cause) {
        super(error, cause);
    }

    public DownloadAbortException(int error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
