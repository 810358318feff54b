/*
 * Reports how an upload finished, as a result code from the nested enum plus an optional message.
 */
package com.bilibili.bplus.following.publish.event;

import android.support.annotation.Keep;

@Keep
public class UploadResultEvent extends UploadEvent {
    private UploadResult mUploadResult;
    private String mMessage;

    /**
     * Passes an empty message, so getMessage returns an empty string rather than null when this
     * constructor is used.
     */
    public UploadResultEvent(UploadResult uploadResult) {
        this(uploadResult, "");
    }

    public UploadResultEvent(UploadResult uploadResult, String message) {
        mUploadResult = uploadResult;
        mMessage = message;
    }

    public UploadResult getUploadResult() {
        return mUploadResult;
    }

    public String getMessage() {
        return mMessage;
    }

    public enum UploadResult {
        SUCCESS,
        FAILED_UNKNOWN,
        FAILED_CONTINUE_UPLOAD,
        FAILED_REUPLOAD,
        CANCELED,
        INVALID_WORD,
        SERVER_DEFINED,
    }
}
