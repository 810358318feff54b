/*
 * ContentObserver created with a null Handler that records an owning b_2, an int kind and a key
 * for its native onChange.
 */
package com.bun.miitmdid.supplier.provider;

import android.database.ContentObserver;

public class c_2 extends ContentObserver {
    private b_2 c;
    private int b;
    private String a;

    public c_2(b_2 owner, int kind, String key) {
        super(null);
        this.c = owner;
        this.b = kind;
        this.a = key;
    }

    @Override
    public native void onChange(boolean selfChange);
}
