/*
 * Stand-in for the device's OAID service (MSA's miit_mdid SDK), which no registry serves: the
 * listener that hears whether the device supports an OAID, and the supplier that gives it.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
