/*
 * Binder interface between the SDK client and QosService, with the usual AIDL split: Stub is the
 * service-side Binder that decodes transactions, and Proxy is the client-side wrapper that encodes
 * them. asInterface hands back the local object when caller and service share a process, and
 * otherwise wraps the IBinder in a Proxy. Each call is identified by a TRANSACTION_ code and
 * guarded by the DESCRIPTOR token that Proxy writes first and Stub checks. Booleans travel as an
 * int of 1 or 0 and strings through writeString and readString, so both sides must keep the same
 * codes and encoding.
 */
package com.qihoo360.qos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL接口定义
 */
public interface IQosService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IQosService {
        /**
         * Interface token written at the head of each request and checked by enforceInterface;
         * both ends must use the identical string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.qihoo360.qos.aidl.IQOSService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it
            // for same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.qihoo360.qos.aidl.IQOSService
         * interface, generating a proxy if needed.
         */
        public static com.qihoo360.qos.IQosService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process case: the Stub itself is returned, so calls run directly on the
            // caller's thread with no Parcel.
            if (((iin != null) && (iin instanceof com.qihoo360.qos.IQosService))) {
                return ((com.qihoo360.qos.IQosService) iin);
            }
            // Remote case: a new Proxy is made on each call; none are cached.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatches on the code sent by Proxy; each branch checks the token, runs the local
            // implementation, writes a no-exception marker and then the value, and returns true to
            // mark the code as handled.
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query and carries no token
                // to check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isServiceReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isServiceReady();
                    reply.writeNoException();
                    // Encoded as 1 for true and 0 for false, matching Proxy's nonzero test.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSupported();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getOAID: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getOAID();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getVAID: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVAID();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAAID: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAAID();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getUDID: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getUDID();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side of the connection; each method marshals a call into a Parcel and blocks
         * until the remote reply is read.
         */
        public static class Proxy implements com.qihoo360.qos.IQosService {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isServiceReady() throws RemoteException {
                // Both Parcels come from the framework pool and are recycled in finally, so they
                // must not be used after this method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call that waits for the service's reply.
                    mRemote.transact(Stub.TRANSACTION_isServiceReady, _data, _reply, 0);
                    // Rethrows an exception the remote side recorded in the reply, before any
                    // value is read.
                    _reply.readException();
                    // Any nonzero int reads as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same request and reply pattern as isServiceReady, differing only in the
                    // code.
                    mRemote.transact(Stub.TRANSACTION_isSupported, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getUDID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUDID, _data, _reply, 0);
                    _reply.readException();
                    // May be null: the service's getUDID returns null, and writeString and
                    // readString carry null through.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getOAID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getOAID, _data, _reply, 0);
                    _reply.readException();
                    // Null when the service declines the lookup, as fetchId does while providers
                    // or supplier are not ready.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getVAID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVAID, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getAAID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAAID, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in the order declared here, not the
         * interface's method order; Stub and Proxy share these constants so the two sides cannot
         * drift.
         */
        static final int TRANSACTION_isServiceReady = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isSupported = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getUDID = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getOAID = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getVAID = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getAAID = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * 当前设备是否实际支持
     */
    boolean isSupported() throws RemoteException;

    /**
     * 获取OAID
     */
    String getOAID() throws RemoteException;

    /**
     * 获取VAID
     */
    String getVAID() throws RemoteException;

    /**
     * 获取AAID
     */
    String getAAID() throws RemoteException;

    /**
     * 获取UDID，服务端已不再支持
     */
    String getUDID() throws RemoteException;

    /**
     * 当前设备是否可使用SDK提供的接口.
     * 如果返回值为'false'，Client不会继续调用其它ID接口方法.
     *
     * @return 是否可用
     */
    boolean isServiceReady() throws RemoteException;
}
