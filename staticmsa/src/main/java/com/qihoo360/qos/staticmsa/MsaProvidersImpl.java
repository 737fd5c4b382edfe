/*
 * Connects the MSA identifier SDK to the library's MsaProviders interface. Initialization calls go
 * straight to the SDK. The SDK's listener and supplier types are wrapped in adapters, so callers
 * only handle MsaProviders types. A result travels from the SDK callback through
 * IdentifierListenerAdapter, which wraps the IdSupplier before passing it to the caller's
 * listener.
 */
package com.qihoo360.qos.staticmsa;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.qihoo360.qos.library.MsaProviders;
import com.qihoo360.qos.library.SimpleLog;

import java.util.concurrent.Callable;

public class MsaProvidersImpl implements MsaProviders {
    /**
     * Each call of the returned Callable builds a new MsaProvidersImpl.
     */
    public static Callable<MsaProviders> createProvidersFactory() {
        return new Callable<MsaProviders>() {
            @Override
            public MsaProviders call() throws Exception {
                return new MsaProvidersImpl();
            }
        };
    }

    @Override
    public boolean isProvidersReady() {
        // Reports ready unconditionally.
        return true;
    }

    @Override
    public void JLibrary_InitEntry(Context context) {
        // Catching Throwable means errors as well as exceptions are logged, not rethrown, so the
        // caller gets no failure signal.
        try {
            JLibrary.InitEntry(context);
        } catch (Throwable e) {
            SimpleLog.e(e, "msa sdk init failed.");
        }
    }

    @Override
    public int MdidSdkHelper_InitSdk(Context context, boolean enableLog, IIdentifierListener listener) {
        // The SDK's result code is returned unchanged, and exceptions from InitSdk propagate.
        return MdidSdkHelper.InitSdk(context, enableLog, new IdentifierListenerAdapter(listener));
    }

    public static class IdentifierListenerAdapter implements com.bun.supplier.IIdentifierListener {
        public final MsaProviders.IIdentifierListener listener;

        public IdentifierListenerAdapter(MsaProviders.IIdentifierListener listener) {
            this.listener = listener;
        }

        @Override
        public void OnSupport(boolean isSupport, com.bun.supplier.IdSupplier idSupplier) {
            // The supplier is wrapped in a new adapter before it is forwarded.
            listener.OnSupport(isSupport, new IdSupplierAdapter(idSupplier));
        }
    }

    public static class IdSupplierAdapter implements MsaProviders.IdSupplier {
        public final com.bun.supplier.IdSupplier supplier;

        public IdSupplierAdapter(com.bun.supplier.IdSupplier supplier) {
            this.supplier = supplier;
        }

        @Override
        public boolean isSupported() {
            return supplier.isSupported();
        }

        @Override
        public String getOAID() {
            return supplier.getOAID();
        }

        @Override
        public String getVAID() {
            return supplier.getVAID();
        }

        @Override
        public String getAAID() {
            return supplier.getAAID();
        }

        /**
         * Not forwarded, so the wrapped supplier is never shut down through this adapter.
         */
        @Override
        public void shutDown() {
            // Noop
        }
    }
}
