/* Stand-in for the Huawei Mobile Services answer callback (not served). */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
