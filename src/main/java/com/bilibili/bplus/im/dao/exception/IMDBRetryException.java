package com.bilibili.bplus.im.dao.exception;

/**
 * A failure of the IM database that its opening retries (IMCore.initDb).
 */
public class IMDBRetryException extends IMDBException {
    public IMDBRetryException(Throwable cause) {
        super(cause);
    }
}
