package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Stand-in for the MSA SDK's entry point. The device's IDs are the Java system properties
 * {@code msa.oaid}, {@code msa.vaid} and {@code msa.aaid}; one left unset is an ID the device
 * does not hold.
 */
public class MdidSdkHelper {
    /**
     * Tells the listener once, before returning, what the device holds.
     *
     * @return 0, the MSA SDK's code for success
     */
    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener) {
        final String oaid = System.getProperty("msa.oaid");
        final String vaid = System.getProperty("msa.vaid");
        final String aaid = System.getProperty("msa.aaid");
        final boolean supported = oaid != null || vaid != null || aaid != null;
        listener.OnSupport(supported, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return supported;
            }

            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }
        });
        return 0;
    }
}
