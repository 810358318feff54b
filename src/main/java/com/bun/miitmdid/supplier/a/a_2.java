/*
 * Implements the supplier interface; its query and lifecycle methods, including getOAID, getAAID,
 * getVAID and getUDID, are declared native. The Java code here only stores the Context and starts
 * four string fields empty.
 */
package com.bun.miitmdid.supplier.a;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;

public class a_2 implements com.bun.miitmdid.supplier.a_2 {

    private String b;
    private String c;
    private String d;
    private String e;
    private Context a;

    static native Context access$3600(a_2 p0);

    static native String access$3700(a_2 p0, String p1);

    static native String access$3800(a_2 p0);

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
     * The four string fields start as empty strings rather than null.
     */
    public a_2(Context context) {
        b = "";
        c = "";
        d = "";
        e = "";
        this.a = context;
    }
}
