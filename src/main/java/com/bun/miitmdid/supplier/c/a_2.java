/*
 * Supplier whose interface methods are all declared native; the constructor's only work is a
 * static call with the Context and storing that Context.
 */
package com.bun.miitmdid.supplier.c;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;

public class a_2 implements com.bun.miitmdid.supplier.a_2 {
    private Context a;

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

    /**
     * com.a.a.a.a_2.a receives the context argument before the field is assigned.
     */
    public a_2(Context context) {
        com.a.a.a.a_2.a(context);
        this.a = context;
    }
}
