/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), which no registry serves: the
 * supplier that each vendor's identifier service gives, as the SDK's own classes name it (ids, and
 * its listener hook a(listener), a() for whether it has the ids yet).
 */
package com.bun.miitmdid.supplier;

import com.bun.miitmdid.core.IIdentifierListener;

public interface a_2 extends IdSupplier {
    void a(IIdentifierListener listener);

    boolean a();
}
