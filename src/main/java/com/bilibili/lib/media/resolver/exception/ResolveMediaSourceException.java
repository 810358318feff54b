/*
 * Resolve failure tagged with a negative MR_RESOLVE_ERROR code, which getMessage puts in front of
 * the text only when it is nonzero. ResolveInvalidCodeException is a subtype that always reports
 * code -8 and keeps the offending code twice: as its message text and in a field readable through
 * getInvalidCode.
 */
package com.bilibili.lib.media.resolver.exception;

public class ResolveMediaSourceException extends ResolveException {

    public static final int MR_RESOLVE_ERROR_PARAMS = -1;
    public static final int MR_RESOLVE_ERROR_CREATE_RESOLVER = -2;
    public static final int MR_RESOLVE_ERROR_RESOLVE = -3;
    public static final int MR_RESOLVE_ERROR_RESOLVE_THIRD = -4;
    public static final int MR_RESOLVE_ERROR_RESOLVE_HTTP = -5;
    public static final int MR_RESOLVE_ERROR_RESOLVE_FORMAT = -6;
    public static final int MR_RESOLVE_ERROR_RESOLVE_DURLS = -7;
    public static final int MR_RESOLVE_ERROR_RESOLVE_INVALID_CODE = -8;
    public static final int MR_RESOLVE_ERROR_FORMAT_NOT_MATCHED = -9;
    public static final int MR_RESOLVE_ERROR_UNKNOWN_QUALITY = -10;

    public static class ResolveInvalidCodeException extends ResolveMediaSourceException {

        private int invalidCode;

        public ResolveInvalidCodeException(int code) {
            // Concatenating with "" turns the number into the message, so code 404 makes
            // getMessage return "-8:404".
            super("" + code, MR_RESOLVE_ERROR_RESOLVE_INVALID_CODE);
            invalidCode = code;
        }

        public int getInvalidCode() {
            return invalidCode;
        }
    }


    /**
     * Stays 0 when built from a Throwable, so getCode matches the base class and getMessage is not
     * prefixed.
     */
    private int mCode = 0;

    public ResolveMediaSourceException(Throwable throwable) {
        super(throwable);
    }

    public ResolveMediaSourceException(String msg, int code) {
        super(msg);
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        if (mCode != 0) {
            String subMsg = super.getMessage();
            subMsg = subMsg != null ? subMsg : "";
            return mCode + ":" + subMsg;
        }
        return super.getMessage();
    }


}
