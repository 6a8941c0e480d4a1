/*
 * Defines a one-way Binder callback for track cache commands; each of its four events (onTry,
 * onSuccess, onFail, onFinally) carries a track id and a long cache type. The Stub is the
 * receiving side: a subclass implements the four methods, and onTransact decodes each incoming
 * parcel and calls them. asInterface gives senders either the local Stub or a proxy that writes
 * the same fields into a parcel and sends it with FLAG_ONEWAY, so a caller never waits for the
 * receiver to finish.
 */
package com.linecorp.linemusic.android.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICacheCommandCallback extends IInterface {
    abstract class Stub extends Binder implements ICacheCommandCallback {

        /**
         * attachInterface registers this object under DESCRIPTOR, which lets queryLocalInterface
         * in asInterface find it when caller and receiver share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when it lives in this process.
         * Otherwise it wraps the binder in CacheCommandCallbackProxy so calls are marshalled
         * across processes.
         */
        public static ICacheCommandCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICacheCommandCallback) {
                return (ICacheCommandCallback) iin;
            }
            return new CacheCommandCallbackProxy(obj);
        }

        /**
         * Each case first calls enforceInterface, which checks the token the proxy wrote with
         * writeInterfaceToken. It then reads the string and the long in exactly the order the
         * proxy wrote them; changing the order on either side would misread the data. Codes not
         * handled here go to Binder's own handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query through the reply parcel.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTry: {
                    data.enforceInterface(DESCRIPTOR);

                    String trackId = data.readString();
                    long cacheType = data.readLong();
                    this.onTry(trackId, cacheType);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);

                    String trackId = data.readString();
                    long cacheType = data.readLong();
                    this.onSuccess(trackId, cacheType);
                    return true;
                }
                case TRANSACTION_onFail: {
                    data.enforceInterface(DESCRIPTOR);

                    String trackId = data.readString();
                    long cacheType = data.readLong();
                    this.onFail(trackId, cacheType);
                    return true;
                }
                case TRANSACTION_onFinally: {
                    data.enforceInterface(DESCRIPTOR);

                    String trackId = data.readString();
                    long cacheType = data.readLong();
                    this.onFinally(trackId, cacheType);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final String DESCRIPTOR = "com.linecorp.linemusic.android.cache.ICacheCommandCallback";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION and must match in both
         * processes; renumbering or reordering them would route a call to the wrong method.
         */
        private static final int TRANSACTION_onTry = (FIRST_CALL_TRANSACTION + 0x00);
        private static final int TRANSACTION_onSuccess = (FIRST_CALL_TRANSACTION + 0x01);
        private static final int TRANSACTION_onFail = (FIRST_CALL_TRANSACTION + 0x02);
        private static final int TRANSACTION_onFinally = (FIRST_CALL_TRANSACTION + 0x03);

        static class CacheCommandCallbackProxy implements ICacheCommandCallback {

            CacheCommandCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * The parcel comes from a pool through Parcel.obtain and is returned with recycle in
             * finally, so a failing transact still releases it. The reply is null because a
             * one-way call gets no answer back.
             */
            @Override
            public void onTry(String trackId, long cacheType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(trackId);
                    _data.writeLong(cacheType);
                    mRemote.transact(TRANSACTION_onTry, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSuccess(String trackId, long cacheType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(trackId);
                    _data.writeLong(cacheType);
                    mRemote.transact(TRANSACTION_onSuccess, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFail(String trackId, long cacheType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(trackId);
                    _data.writeLong(cacheType);
                    mRemote.transact(TRANSACTION_onFail, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFinally(String trackId, long cacheType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(trackId);
                    _data.writeLong(cacheType);
                    mRemote.transact(TRANSACTION_onFinally, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The remote binder this proxy sends to. asBinder returns it, so the proxy can itself
             * be written into a parcel as a binder.
             */
            private IBinder mRemote;
        }
    }

    /**
     * Called on the receiving side for each command event. Through the proxy the call returns once
     * the data is handed to the binder, so the sender learns nothing about what the receiver did.
     */
    void onTry(String trackId, long cacheType) throws RemoteException;

    void onSuccess(String trackId, long cacheType) throws RemoteException;

    void onFail(String trackId, long cacheType) throws RemoteException;

    void onFinally(String trackId, long cacheType) throws RemoteException;
}
