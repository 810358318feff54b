/*
 * Stand-in for a vendor's identifier library inside the MSA SDK (no registry serves it): its
 * start-up call. There is no such service on this device, so it starts nothing.
 */
package com.a.a.a;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    public static void a(Context context) {
    }
}
