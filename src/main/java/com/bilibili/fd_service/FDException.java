/*
 * Checked exception that pairs an int code with a message; toString joins them, so code 3 with
 * message "x" gives "3-x".
 */
package com.bilibili.fd_service;

public class FDException extends Exception {

    private int mCode;
    private String mMessage;

    public FDException(int code, String message) {
        this.mCode = code;
        this.mMessage = message;
    }


    public int getCode() {
        return mCode;
    }

    /**
     * Overridden because no message is passed to the superclass constructor.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mCode + "-" + mMessage;
    }
}
