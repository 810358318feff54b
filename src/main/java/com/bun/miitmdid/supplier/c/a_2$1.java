/*
 * Runnable that holds a supplier and an IIdentifierListener, both fixed at construction; run is
 * declared native.
 */
package com.bun.miitmdid.supplier.c;

import com.bun.miitmdid.core.IIdentifierListener;

class a_2$1 implements Runnable {
    final a_2 val$b;
    final IIdentifierListener val$a;

    a_2$1(a_2 supplier, IIdentifierListener listener) {
        super();
        val$b = supplier;
        val$a = listener;
    }


    @Override
    public native void run();
}
