/*
 * Every member except the private no-argument constructor is native, so instances can only come
 * from this class's own code, such as the static native a(Context). All state is in static fields:
 * a Context, a boolean, a b_2 reference, an a_2, three c_2 content observers, a shared Object, a
 * HandlerThread with its Handler, and four strings. The package-visible static access$ methods
 * return a String, an a_2 and an Object for other classes in the package.
 */
package com.bun.miitmdid.supplier.provider;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class b_2 {
    private static Context a;
    private static boolean b = false;
    private static b_2 c = null;
    private static a_2 d = null;
    private static c_2 e = null;
    private static c_2 f = null;
    private static c_2 g = null;
    private static Object h = new Object();
    private static HandlerThread i = null;
    private static Handler j = null;
    private static String k = null;
    private static String l = null;
    private static String m = null;
    private static String n = null;

    private b_2() {
    }

    public static native b_2 a(Context context);

    public static native void c();

    private static native void f();

    public native boolean a();

    public static native String a(String key, String defaultValue);

    public native String b();

    public native String b(String id);

    private native void b(int retCode, String id);

    private static native void a(Context context, int retryCount, String id);

    public native String a(String id);

    public native void a(int retryCount, String id);

    static native String access$3600(String id);

    static native a_2 access$3700();

    static native Object access$3800();
}
