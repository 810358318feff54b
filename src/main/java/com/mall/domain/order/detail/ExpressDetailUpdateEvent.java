/*
 * Event object carrying the result of an express-detail request, keyed by an int status and built
 * in chained style via resultSuccess or resultFailed.
 */
package com.mall.domain.order.detail;

import android.support.annotation.Keep;

@Keep
public class ExpressDetailUpdateEvent {
    /**
     * Stays 0 until resultSuccess sets it to 1, and it has no getter, so it cannot be read from
     * outside this class.
     */
    private int success;
    private int status;
    public Object obj;
    public Throwable error;

    public ExpressDetailUpdateEvent(int status) {
        this.status = status;
    }

    /**
     * Returns this so a new event can be built and filled in one expression.
     */
    public ExpressDetailUpdateEvent resultSuccess(Object obj) {
        this.obj = obj;
        success = 1;
        return this;
    }

    public ExpressDetailUpdateEvent resultFailed(Throwable error) {
        this.error = error;
        success = 0;
        return this;
    }

    public int getStatus() {
        return status;
    }
}
