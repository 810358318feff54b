/*
 * A checked exception that carries an integer error code beside the usual message and cause; the
 * four constructors cover each mix of message and cause, and two string constants name keys for
 * the message and the code.
 */
package com.bilibili.common.webview.js;

import android.support.annotation.Nullable;

public final class JsBridgeException extends Exception {
    public static final String KEY_MESSAGE = "error_msg";
    public static final String KEY_CODE = "error_code";

    public static final int ERROR_INVALID_METHOD = 404;
    public static final int ERROR_INVALID_INJECT = 500;

    /**
     * Public and final, so handlers read it directly; JsBridgeRegistry throws with
     * ERROR_INVALID_INJECT when a namespace has no imported module.
     */
    public final int code;

    public JsBridgeException(int code) {
        this.code = code;
    }

    public JsBridgeException(Exception cause, int code) {
        super(cause);
        this.code = code;
    }

    public JsBridgeException(@Nullable String message, int code) {
        super(message);
        this.code = code;
    }

    public JsBridgeException(String message, Exception cause, int code) {
        super(message, cause);
        this.code = code;
    }
}
