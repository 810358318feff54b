/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), which no registry serves: the
 * ids that a device's identifier service gives.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getUDID();

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
