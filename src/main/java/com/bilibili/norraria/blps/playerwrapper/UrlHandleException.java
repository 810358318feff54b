/*
 * Resolve failure that records whether it is fatal; each constructor passes its message or cause
 * to ResolveException and stores the flag, which isFatal returns.
 */
package com.bilibili.norraria.blps.playerwrapper;

import com.bilibili.lib.media.resolver.exception.ResolveException;

public class UrlHandleException extends ResolveException {
    /**
     * The false default never survives, since every constructor sets the flag.
     */
    private boolean mIsFatal = false;

    public UrlHandleException(String message, Throwable cause, boolean isFatal) {
        super(message, cause);
        mIsFatal = isFatal;
    }

    public UrlHandleException(String message, boolean isFatal) {
        super(message);
        mIsFatal = isFatal;
    }

    public UrlHandleException(Throwable cause, boolean isFatal) {
        super(cause);
        mIsFatal = isFatal;
    }

    public UrlHandleException(boolean isFatal) {
        super();
        mIsFatal = isFatal;
    }

    public boolean isFatal() {
        return mIsFatal;
    }
}
