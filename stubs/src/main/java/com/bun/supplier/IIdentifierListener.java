package com.bun.supplier;

/**
 * Stand-in for the MSA SDK's listener, told once whether the device supports the IDs.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
