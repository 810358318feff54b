/*
 * Handler bound to a Looper supplied by the creator, with message handling implemented in native
 * code.
 */
package com.bun.miitmdid.supplier.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class b_2$1 extends Handler {
    b_2$1(Looper looper) {
        super(looper);
    }

    @Override
    public native void handleMessage(Message msg);
}
