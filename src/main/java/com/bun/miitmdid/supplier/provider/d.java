/*
 * Four static native helpers over a Context that return a boolean or strings; two of them also
 * take an id.
 */
package com.bun.miitmdid.supplier.provider;

import android.content.Context;

public class d {
    public static native boolean a(Context ctx);

    public static native String b(Context ctx);

    public static native String b(Context ctx, String id);

    public static native String a(Context ctx, String id);
}
