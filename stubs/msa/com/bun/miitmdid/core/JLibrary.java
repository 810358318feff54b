/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), which no registry serves. The
 * real entry loads the SDK's native library; here there is none to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
