/*
 * Stand-in for the Huawei Mobile Services pending call (not served): the answer reaches the
 * callback when the services give it; with none here it never comes.
 */
package com.huawei.hms.support.api.client;

public abstract class PendingResult<R> {
    public abstract void setResultCallback(ResultCallback<R> callback);
}
