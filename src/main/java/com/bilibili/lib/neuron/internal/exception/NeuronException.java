/*
 * An IOException that carries an integer error code and, optionally, a count. The codes are
 * grouped by range: 1001–1009 for local file storage, 2001–2008 for the SQL store, and 3001–3006
 * for service start-up, size, memory and I/O problems. Callers read the code with getCode and
 * branch on it. toString puts the code in front of the usual exception text so that logs show it.
 */
package com.bilibili.lib.neuron.internal.exception;

import android.support.annotation.NonNull;

import java.io.IOException;

public class NeuronException extends IOException {

    /**
     * 日志内部异常
     */
    public static final int E_FILE_INVALID = 1001;
    public static final int E_FILE_NAME_INVALID = 1002;
    public static final int E_FILE_READ = 1003;
    public static final int E_FILE_NAME_PARSE = 1004;
    public static final int E_FILE_INVALID_TIME = 1005;
    public static final int E_FILE_DATA_PARSE = 1006;
    public static final int E_FILE_SERIALIZE = 1007;
    public static final int E_FILE_DELETE = 1008;
    public static final int E_FILE_SAVE = 1009;

    /**
     * Failures of the SQL-backed store use the 2000 range; the file-store group above uses the
     * 1000 range.
     */
    public static final int E_SQL_NAME_INVALID = 2001;
    public static final int E_SQL_QUERY = 2002;
    public static final int E_SQL_SAVE = 2003;
    public static final int E_SQL_DELETE = 2004;
    public static final int E_SQL_FULL = 2005;
    public static final int E_SQL_INVALID_TIME = 2006;
    public static final int E_SQL_DATA_PARSE = 2007;
    public static final int E_SQL_SERIALIZE = 2008;

    /**
     * 日志其他异常
     */
    public static final int E_UNKNOWN = 3001;
    public static final int E_START_LOCAL_SERVICE = 3002;
    public static final int E_START_REMOTE_SERVICE = 3003;
    public static final int E_EVENT_SIZE_BEYOND = 3004;
    public static final int E_OOM = 3005;
    public static final int E_IOEXCEPTION = 3006;

    /**
     * Every constructor sets this field, but nothing checks it against the constants, so any int
     * is accepted.
     */
    private int mCode;
    /**
     * Only the three-argument constructor sets this field; with every other constructor it stays
     * 0.
     */
    private int mCount;


    public NeuronException(int code) {
        super();
        mCode = code;
    }

    public NeuronException(String message, int code) {
        super(message);
        mCode = code;
    }

    public NeuronException(String message, int code, int count) {
        super(message);
        mCode = code;
        mCount = count;
    }

    /**
     * The constructors that wrap a cause are package-private, so only classes in this package can
     * chain another Throwable.
     */
    NeuronException(String message, Throwable throwable, int code) {
        super(message, throwable);
        mCode = code;
    }

    NeuronException(Throwable throwable, int code) {
        super(throwable);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public int getCount() {
        return mCount;
    }

    @NonNull
    @Override
    public String toString() {
        // For example, code 2003 with message "x" gives "NeuronException{mCode=2003} " followed by
        // the IOException text for "x".
        return "NeuronException{" +
                "mCode=" + mCode +
                "} " + super.toString();
    }

}
