/*
 * Base checked exception for media resolving failures; its four constructors only pass through to
 * Exception, and the subclasses shown override getCode to report their own code.
 */
package com.bilibili.lib.media.resolver.exception;

public class ResolveException extends Exception {

    public ResolveException() {
        super();
    }

    public ResolveException(String detailMessage) {
        super(detailMessage);
    }

    public ResolveException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ResolveException(Throwable throwable) {
        super(throwable);
    }

    public int getCode() {
        return 0;
    }
}
