/*
 * Implements the a_2 supplier interface by storing the given Context; each overridden method,
 * including the OAID, UDID, VAID and AAID getters, is native, so its behaviour is defined outside
 * Java.
 */
package com.bun.miitmdid.supplier.e;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.supplier.a_2;

public class b_2 implements a_2 {

    private Context a;

    public b_2(Context context) {
        this.a = context;
    }

    @Override
    public native boolean isSupported();

    @Override
    public native boolean a();

    @Override
    public native void a(IIdentifierListener listener);

    @Override
    public native void shutDown();

    @Override
    public native String getOAID();

    @Override
    public native String getUDID();

    @Override
    public native String getVAID();

    @Override
    public native String getAAID();
}
