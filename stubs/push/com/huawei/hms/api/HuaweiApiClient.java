/*
 * Stand-in for the Huawei Mobile Services client (com.huawei.hms.api; not served). There are no
 * Huawei services here, so no client ever connects.
 */
package com.huawei.hms.api;

public class HuaweiApiClient {
    public boolean isConnected() {
        return false;
    }
}
