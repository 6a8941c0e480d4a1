/*
 * One-way Binder interface to a cache service, whose callbacks are keyed by a string. register
 * supplies an ICacheDownloadCallback and connect supplies an ICacheCommandCallback, each with a
 * boolean request flag; unregister takes only the key. dispatchCommand sends a track id, a type
 * string and a long cache type. Callbacks cross as binders: the proxy writes callback.asBinder(),
 * and onTransact turns the received binder back into a callback with that interface's asInterface,
 * so the receiving Stub gets an object it can call. Every proxy call is sent with FLAG_ONEWAY and
 * returns without a result.
 */
package com.linecorp.linemusic.android.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICacheService extends IInterface {
    abstract class Stub extends Binder implements ICacheService {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the service runs in this process,
         * and a CacheServiceProxy otherwise.
         */
        public static ICacheService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICacheService) {
                return (ICacheService) iin;
            }
            return new CacheServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads the key, the callback binder and the request flag in the proxy's order.
                // The boolean arrives as an int, where any nonzero value means true. A null binder
                // written by the proxy yields a null callback here, since asInterface returns null
                // for null.
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);

                    String key = data.readString();
                    ICacheDownloadCallback callback = ICacheDownloadCallback.Stub.asInterface(data
                            .readStrongBinder());
                    boolean request = (data.readInt() != 0);
                    this.register(key, callback, request);
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);

                    String key = data.readString();
                    this.unregister(key);
                    return true;
                }
                // Same layout as register, but the binder is decoded as an ICacheCommandCallback.
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);

                    String key = data.readString();
                    ICacheCommandCallback callback = ICacheCommandCallback.Stub.asInterface(data
                            .readStrongBinder());
                    boolean request = (data.readInt() != 0);
                    this.connect(key, callback, request);
                    return true;
                }
                // Reads two strings and then the long; type is passed on as an opaque string.
                case TRANSACTION_dispatchCommand: {
                    data.enforceInterface(DESCRIPTOR);

                    String trackId = data.readString();
                    String type = data.readString();
                    long cacheType = data.readLong();
                    this.dispatchCommand(trackId, type, cacheType);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final String DESCRIPTOR = "com.linecorp.linemusic.android.cache.ICacheService";

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION, and the client and the service must
         * agree on them. Inserting a code between these would shift the numbers and route calls to
         * the wrong method.
         */
        private static final int TRANSACTION_register = (FIRST_CALL_TRANSACTION + 0x00);
        private static final int TRANSACTION_unregister = (FIRST_CALL_TRANSACTION + 0x01);
        private static final int TRANSACTION_connect = (FIRST_CALL_TRANSACTION + 0x02);
        private static final int TRANSACTION_dispatchCommand = (FIRST_CALL_TRANSACTION + 0x03);

        static class CacheServiceProxy implements ICacheService {

            CacheServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the callback's binder, or null when callback is null, then the request flag
             * as 1 or 0. This order must match the register case in onTransact.
             */
            @Override
            public void register(String key, ICacheDownloadCallback callback, boolean request)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    _data.writeInt((request) ? 1 : 0);
                    mRemote.transact(TRANSACTION_register, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Recycles the parcel in finally, so it goes back to the pool even when transact
             * throws.
             */
            @Override
            public void unregister(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    mRemote.transact(TRANSACTION_unregister, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void connect(String key, ICacheCommandCallback callback, boolean request)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    _data.writeInt((request) ? 1 : 0);
                    mRemote.transact(TRANSACTION_connect, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way like the rest, so the method returns once the data is handed to the binder.
             * No result and no receiver-side exception comes back.
             */
            @Override
            public void dispatchCommand(String trackId, String type, long cacheType)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(trackId);
                    _data.writeString(type);
                    _data.writeLong(cacheType);
                    mRemote.transact(TRANSACTION_dispatchCommand, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            private IBinder mRemote;
        }
    }

    void register(String key, ICacheDownloadCallback callback, boolean request)
            throws RemoteException;

    void unregister(String key) throws RemoteException;

    void connect(String key, ICacheCommandCallback callback, boolean request)
            throws RemoteException;

    void dispatchCommand(String trackId, String type, long cacheType) throws RemoteException;

}
