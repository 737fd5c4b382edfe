/*
 * The contract for identifier providers: a readiness check, library init, and SDK init that
 * reports through IIdentifierListener with an IdSupplier. DEFAULT is a shared DefaultMsaProviders
 * instance.
 */
package com.qihoo360.qos.library;

import android.content.Context;

public interface MsaProviders {
    MsaProviders DEFAULT = new DefaultMsaProviders();

    boolean isProvidersReady();

    void JLibrary_InitEntry(Context ctx);

    int MdidSdkHelper_InitSdk(Context ctx, boolean enableLog, final IIdentifierListener listener);

    interface IIdentifierListener {
        void OnSupport(boolean isSupport, IdSupplier ids);
    }

    interface IdSupplier {
        boolean isSupported();

        String getOAID();

        String getVAID();

        String getAAID();

        void shutDown();
    }
}
