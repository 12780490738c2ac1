/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), not the vendor's code: what the
 * device's identifier service hands to the listener.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getProvider();
}
