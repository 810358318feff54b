package com.bilibili.lib.passport;

/**
 * A failed passport request: code is the server's code (or the HTTP status, or -2 for an answer
 * without data); payLoad is the page that a sign-in needing verification points to.
 */
public class BiliPassportException extends Exception {
    public final int code;
    public String payLoad;

    public BiliPassportException(int code) {
        this.code = code;
    }

    public BiliPassportException(int code, String message) {
        super(message);
        this.code = code;
    }

    public BiliPassportException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    /** The server no longer takes the token: not signed in (-101) or a wrong access key (-2). */
    public boolean isTokenInvalid() {
        return code == -101 || code == -2;
    }
}
