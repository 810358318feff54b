package com.bilibili.api;

/** An API answer whose code is not 0: mCode is the server's code, the message its message. */
public class BiliApiException extends Exception {
    public int mCode;

    public BiliApiException() {
    }

    public BiliApiException(String message) {
        super(message);
    }

    public BiliApiException(int code) {
        mCode = code;
    }

    public BiliApiException(int code, String message) {
        super(message);
        mCode = code;
    }

    public BiliApiException(int code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    public BiliApiException(Throwable cause) {
        super(cause);
    }

    public BiliApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
