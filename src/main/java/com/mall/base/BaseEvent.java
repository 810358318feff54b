/*
 * Event payload that carries a result object, a success flag and an error. success(obj) and
 * failed(error) set their fields and return this, so calls can be chained.
 */
package com.mall.base;

import android.support.annotation.Keep;

@Keep
public class BaseEvent {

    public Object obj;
    public boolean success;
    public Throwable error;

    public BaseEvent() {
    }

    public BaseEvent(Object obj) {
        this.obj = obj;
    }

    public BaseEvent success(Object obj) {
        this.obj = obj;
        this.success = true;
        return this;
    }

    /**
     * Leaves obj as it was, so new BaseEvent(x).failed(e) still carries x.
     */
    public BaseEvent failed(Throwable error) {
        this.error = error;
        this.success = false;
        return this;
    }

}
