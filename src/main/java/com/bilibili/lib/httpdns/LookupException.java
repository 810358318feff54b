/*
 * Checked exception for failed HTTPDNS lookups; the runner and address conversion wrap other
 * causes in it.
 */
package com.bilibili.lib.httpdns;

/**
 * 由于调用API异常导致的HTTPDNS查询异常
 */
public class LookupException extends Exception {

    /**
     * Message-only form, carrying no cause.
     */
    public LookupException(String message) {
        super(message);
    }

    public LookupException(Throwable throwable) {
        super(throwable);
    }

    public LookupException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
