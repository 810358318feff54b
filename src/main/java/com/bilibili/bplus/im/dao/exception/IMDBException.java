package com.bilibili.bplus.im.dao.exception;

/**
 * A failure of the IM database (a query, a write or opening it), logged through LogFacade or
 * handed to a caller's error callback.
 */
public class IMDBException extends Exception {
    public IMDBException(String message) {
        super(message);
    }

    public IMDBException(Throwable cause) {
        super(cause);
    }
}
