/*
 * Stand-in for the Oppo (ColorOS) push SDK's manager (com.coloros.mcssdk; not served), under the
 * short names the app calls: a(Context) tells whether the device's push service is there, c() is
 * the manager, a(...) registers, d() is the register id, f() unregisters, g() asks for the id again.
 * No device here runs that service: it is never there, and registering gets no answer.
 */
package com.coloros.mcssdk;

import android.content.Context;

import app.player.OppoPushListener;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static boolean a(Context context) {
        return false;
    }

    public static a_2 c() {
        return INSTANCE;
    }

    public void a(Context context, String appKey, String appSecret, OppoPushListener listener) {
    }

    public String d() {
        return null;
    }

    public void f() {
    }

    public void g() {
    }
}
