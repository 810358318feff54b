package com.bilibili.bplus.im.dao.exception;

/**
 * Data that the IM found in a state it never should be in (a missing access key), logged.
 */
public class IMUnexpectedDataException extends Exception {
    public IMUnexpectedDataException(String message) {
        super(message);
    }
}
