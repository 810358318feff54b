/*
 * Records the result of a payment info request as one mutable object. Calling success stores the
 * payload and sets the flag. Calling failed stores the error and clears the flag. Each returns
 * this, so an event can be built in one chained expression. The last of these calls decides the
 * flag.
 */
package com.mall.domain.order.pay;

import android.support.annotation.Keep;

@Keep
public class UpdatePayInfo {
    private boolean success;
    public Object obj;
    public Throwable error;

    /**
     * failed does not clear obj, and success does not clear error, so a reused instance may still
     * hold a stale value on the other field.
     */
    public UpdatePayInfo success(Object obj) {
        this.obj = obj;
        this.success = true;
        return this;
    }

    public UpdatePayInfo failed(Throwable error) {
        this.error = error;
        this.success = false;
        return this;
    }

    /**
     * This returns false until success is called.
     */
    public boolean isResponseSuccess() {
        return success;
    }
}
