/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), which no registry serves. No
 * device here has an identifier service, so InitSdk tells the listener that ids aren't supported
 * (with no supplier) and returns a "not supported" code.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {
    private static final int NOT_SUPPORTED = 1;

    public int InitSdk(Context context, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return NOT_SUPPORTED;
    }

    public void UnInitSdk() {
    }
}
