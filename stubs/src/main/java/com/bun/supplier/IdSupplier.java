package com.bun.supplier;

/**
 * Stand-in for the MSA SDK's ID supplier: the IDs the device holds, as the MSA SDK hands them on.
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
