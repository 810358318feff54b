/*
 * Stand-in for a vendor's device-identifier service binding inside the MSA SDK (no registry serves
 * it). No device here has that service, so the binding never connects and never calls back.
 */
package com.b.b;

import android.content.Context;

public class a_2 {
    public a_2(Context context, a_3 callback) {
    }

    /** Told when the service is connected. */
    public interface a_3 {
        void a(a_2 service);
    }
}
