/*
 * Supplier that also implements com.b.b.a_2.a_3 and wraps a com.b.b.a_2 built in its constructor,
 * with this passed in; its interface methods are declared native.
 */
package com.bun.miitmdid.supplier.b;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;

public class a_2 implements com.b.b.a_2.a_3, com.bun.miitmdid.supplier.a_2 {
    private IIdentifierListener b;
    private com.b.b.a_2 a;

    @Override
    public native boolean isSupported();

    @Override
    public native void a(IIdentifierListener p0);

    @Override
    public native boolean a();

    @Override
    public native void shutDown();

    @Override
    public native String getAAID();

    @Override
    public native String getUDID();

    @Override
    public native String getOAID();

    @Override
    public native String getVAID();

    public native void a(com.b.b.a_2 p0);

    /**
     * The listener is stored first, so it is already set when this is handed to the com.b.b.a_2
     * constructor.
     */
    public a_2(Context context, IIdentifierListener listener) {
        this.b = listener;
        a = new com.b.b.a_2(context, this);
    }
}
