/*
 * Checked resolve failure tagged with one of four JSON-stage codes, which getMessage puts in front
 * of the message text.
 */
package com.bilibili.lib.media.resolver.exception;

public class ResolveJsonException extends ResolveException {
    public static final int RESOLVE_JSON_NULL = 1;
    public static final int RESOLVE_JSON_NOT_PLAYABLE = 2;
    public static final int RESOLVE_JSON_VOD_INDEX_EMPTY = 3;
    public static final int RESOLVE_JSON_EXCEPTION = 4;

    private int mCode;

    public ResolveJsonException(Throwable throwable, int code) {
        super(throwable);
        mCode = code;
    }

    public ResolveJsonException(String msg, int code) {
        super(msg);
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        // The message always starts with the code: code 3 with message "empty" gives "3:empty",
        // and a null message gives "3:".
        String msg = super.getMessage();
        return mCode + ":" + (msg != null ? msg : "");
    }
}
