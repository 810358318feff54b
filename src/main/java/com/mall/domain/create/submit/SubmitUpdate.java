/*
 * Result message for the submit flow: the int args are stored as given, then success or failed
 * records the outcome and returns the same instance for chaining.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

@Keep
public class SubmitUpdate {
    public Throwable error;
    public int[] args;
    public Object obj;
    public boolean success;

    /**
     * With no arguments, args is an empty array; for example, new SubmitUpdate(3).success(bean)
     * gives args {3}, obj set to bean, and success true.
     */
    public SubmitUpdate(int... args) {
        this.args = args;
    }

    public SubmitUpdate success(Object object) {
        obj = object;
        success = true;
        return this;
    }

    public SubmitUpdate failed(Throwable throwable) {
        error = throwable;
        success = false;
        return this;
    }
}
