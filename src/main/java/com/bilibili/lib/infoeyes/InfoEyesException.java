/*
 * An IOException that carries an int error code, readable through getCode and printed first by
 * toString. Codes group by thousands: file storage failures, SQL storage failures, and general or
 * service-start failures.
 */
package com.bilibili.lib.infoeyes;

import java.io.IOException;

class InfoEyesException extends IOException {

    /**
     * 1000s: file-based storage errors.
     */
    static final int E_FILE_INVALID = 1001;
    static final int E_FILE_NAME_INVALID = 1002;
    static final int E_FILE_READ = 1003;
    static final int E_FILE_NAME_PARSE = 1004;
    static final int E_FILE_INVALID_TIME = 1005;
    static final int E_FILE_DATA_PARSE = 1006;
    static final int E_FILE_SERIALIZE = 1007;
    static final int E_FILE_DELETE = 1008;
    static final int E_FILE_SAVE = 1009;

    /**
     * 2000s: database storage errors.
     */
    static final int E_SQL_NAME_INVALID = 2001;
    static final int E_SQL_QUERY = 2002;
    static final int E_SQL_SAVE = 2003;
    static final int E_SQL_DELETE = 2004;
    static final int E_SQL_FULL = 2005;
    static final int E_SQL_INVALID_TIME = 2006;
    static final int E_SQL_DATA_PARSE = 2007;
    static final int E_SQL_SERIALIZE = 2008;

    /**
     * 3000s: other errors. EventDispatcher passes the two service-start codes to its debug log
     * rather than throwing them.
     */
    static final int E_UNKNOWN = 3001;
    static final int E_START_LOCAL_SERVICE = 3002;
    static final int E_START_REMOTE_SERVICE = 3003;
    static final int E_EVENT_SIZE_BEYOND = 3004;


    /**
     * Fixed at construction; every constructor requires it.
     */
    private int mCode;

    public InfoEyesException(int code) {
        super();
        this.mCode = code;
    }

    public InfoEyesException(String detailMessage, int code) {
        super(detailMessage);
        this.mCode = code;
    }

    public InfoEyesException(String detailMessage, Throwable throwable, int code) {
        super(detailMessage, throwable);
        this.mCode = code;
    }

    public InfoEyesException(Throwable throwable, int code) {
        super(throwable);
        this.mCode = code;
    }


    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        // Prefixes the code to IOException's usual class-and-message text.
        return "InfoEyesException{" +
                "mCode=" + mCode + "} " +
                super.toString();
    }
}
