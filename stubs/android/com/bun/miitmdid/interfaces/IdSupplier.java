/*
 * Stand-in for the device's OAID service (MSA's miit_mdid SDK), which no registry serves.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();
}
