/*
 * Checked exception that carries an integer error code next to the usual message and cause. The
 * four constructors cover each mix of message and cause, and every one sets the public final code
 * once.
 */
package com.bilibili.lib.ui.webview2;

@SuppressWarnings("serial")
final class WebError extends Exception {
    public final int code;

    public WebError(final int code) {
        this.code = code;
    }

    public WebError(final String message, final int code) {
        super(message);
        this.code = code;
    }

    public WebError(final Exception cause, final int code) {
        super(cause);
        this.code = code;
    }

    public WebError(final String message, final Exception cause, final int code) {
        super(message, cause);
        this.code = code;
    }

}
