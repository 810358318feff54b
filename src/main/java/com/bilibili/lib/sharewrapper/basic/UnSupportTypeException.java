/*
 * Unchecked exception for a media and content-type pair the resolver cannot map;
 * BiliShareInterceptor turns its message into a failure result.
 */
package com.bilibili.lib.sharewrapper.basic;

public class UnSupportTypeException extends RuntimeException {

    public UnSupportTypeException() {
        super();
    }

    public UnSupportTypeException(String msg) {
        super(msg);
    }

    public UnSupportTypeException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    public UnSupportTypeException(Throwable throwable) {
        super(throwable);
    }

}
