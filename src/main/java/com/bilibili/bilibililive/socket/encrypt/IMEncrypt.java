/*
 * Exposes native routines from the IMEncrypt library, which the static block loads before any
 * native method runs.
 */
package com.bilibili.bilibililive.socket.encrypt;

import android.content.Context;

public class IMEncrypt {

    static {
        System.loadLibrary("IMEncrypt");
    }

    public static native int initSignture(Context context);

    public static native byte[] encode(String key, byte[] data);

    public static native byte[] decode(String key, byte[] data);
}
