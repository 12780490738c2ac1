/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), not the vendor's code: the
 * listener that InitSdk answers through.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
