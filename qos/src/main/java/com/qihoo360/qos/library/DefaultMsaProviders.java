/*
 * A no-op MsaProviders that always reports itself ready and does nothing on library init. On SDK
 * init it calls the listener at once with isSupport false and a supplier whose getters return null
 * or false, then returns 0.
 */
package com.qihoo360.qos.library;

import android.content.Context;

public class DefaultMsaProviders implements MsaProviders {
    @Override
    public boolean isProvidersReady() {
        return true;
    }

    @Override
    public void JLibrary_InitEntry(Context ctx) {
        //empty.
    }

    @Override
    public int MdidSdkHelper_InitSdk(Context ctx, boolean enableLog, IIdentifierListener listener) {
        // AAID/VAID/OAID 统一接口
        listener.OnSupport(false, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return null;
            }

            @Override
            public String getVAID() {
                return null;
            }

            @Override
            public String getAAID() {
                return null;
            }

            @Override
            public void shutDown() {
                //empty.
            }
        });
        return 0;
    }
}
