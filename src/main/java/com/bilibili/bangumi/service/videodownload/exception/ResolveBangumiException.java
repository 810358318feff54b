/*
 * A ResolveException subtype carrying either a message or a wrapped cause, each passed unchanged
 * to the parent constructor.
 */
package com.bilibili.bangumi.service.videodownload.exception;

import com.bilibili.lib.media.resolver.exception.ResolveException;

public class ResolveBangumiException extends ResolveException {

    public ResolveBangumiException(String msg) {
        super(msg);
    }

    public ResolveBangumiException(Throwable cause) {
        super(cause);
    }
}
