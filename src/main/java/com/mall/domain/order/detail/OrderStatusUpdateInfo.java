/*
 * Event object describing the result of an order status update, keyed by a type string and filled
 * in chained style via success or failed.
 */
package com.mall.domain.order.detail;

import android.support.annotation.Keep;

@Keep
public class OrderStatusUpdateInfo {
    private boolean success;
    private String type;
    public Object obj;
    public Throwable error;

    /**
     * Leaves type null, so getType returns null for events built this way.
     */
    public OrderStatusUpdateInfo() {
    }

    public OrderStatusUpdateInfo(String type) {
        this.type = type;
    }

    /**
     * Returns this for chaining; it does not clear error.
     */
    public OrderStatusUpdateInfo success(Object obj) {
        this.obj = obj;
        success = true;
        return this;
    }

    public OrderStatusUpdateInfo failed(Throwable error) {
        this.error = error;
        success = false;
        return this;
    }

    public boolean isResponseSuccess() {
        return success;
    }

    public String getType() {
        return type;
    }
}
