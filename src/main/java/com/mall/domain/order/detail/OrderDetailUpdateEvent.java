/*
 * Event object describing the result of an order-detail request, keyed by a request-type string
 * and filled in chained style via success or failed.
 */
package com.mall.domain.order.detail;

import android.support.annotation.Keep;

@Keep
public class OrderDetailUpdateEvent {
    /**
     * False until success runs, so an event that was never filled in reads as a failure.
     */
    private boolean success;
    private String requestType;
    public Object obj;
    public Throwable error;

    public OrderDetailUpdateEvent(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Returns this for chaining; it does not clear error.
     */
    public OrderDetailUpdateEvent success(Object obj) {
        this.obj = obj;
        success = true;
        return this;
    }

    public OrderDetailUpdateEvent failed(Throwable error) {
        this.error = error;
        success = false;
        return this;
    }

    public boolean isResponseSuccess() {
        return success;
    }

    public String getRequestType() {
        return requestType;
    }
}
