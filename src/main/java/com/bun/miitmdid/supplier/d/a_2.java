/*
 * Supplier whose interface methods, plus a(String), are declared native; the constructor stores
 * the Context and starts the string field a empty.
 */
package com.bun.miitmdid.supplier.d;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;

public class a_2 implements com.bun.miitmdid.supplier.a_2 {
    private Context b;
    private String a;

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

    public native void a(String p0);

    /**
     * a starts as an empty string rather than null.
     */
    public a_2(Context context) {
        this.b = context;
        a = "";
    }
}
