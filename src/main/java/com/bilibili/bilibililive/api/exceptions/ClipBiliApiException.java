/*
 * API exception subtype for clip video errors. It adds two video status codes, and its
 * constructors pass straight through to the live API exception base.
 */
package com.bilibili.bilibililive.api.exceptions;

import com.bilibili.api.BiliApiException;

public class ClipBiliApiException extends LiveBiliApiException {
    /**
     * 视频不存在
     */
    public static final int E_VIDEO_UNEXIST = 400001;
    /**
     * 视频正在处理中
     */
    public static final int E_VIDEO_PROCESSING = 400002;
    /**
     * Fixed serialization id, differing from the base class's value only in its last digit.
     */
    private static final long serialVersionUID = -4032549134925259471L;

    public ClipBiliApiException() {
        super();
    }

    public ClipBiliApiException(String detailMessage) {
        super(detailMessage);
    }

    public ClipBiliApiException(int code) {
        super(code);
    }

    public ClipBiliApiException(int code, String detailMessage) {
        super(code, detailMessage);
    }

    public ClipBiliApiException(int code, String detailMessage, Throwable throwable) {
        super(code, detailMessage, throwable);
    }

    public ClipBiliApiException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Rewraps a general API exception as this type, carrying over its code, message and cause.
     */
    public static ClipBiliApiException cloneFromBaseApiException(BiliApiException ec) {
        return new ClipBiliApiException(ec.mCode, ec.getMessage(), ec.getCause());
    }
}
