/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), which no registry serves: the
 * listener that InitSdk calls with the device's ids.
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
