/*
 * Stores a Context; its one method, taking a retry count and tag, is native.
 */
package com.bun.miitmdid.supplier.provider;

import android.content.Context;

public class a_2 {
    private Context a;

    public a_2(Context context) {
        this.a = context;
    }

    public native String a(int retry, String tag);
}
