/*
 * One-way Binder callback that reports download progress for cached tracks. Its calls are
 * onDownloadTrack, onProgressTrack with downloaded and size counts, onErrorTrack with an optional
 * CacheExceptionWrapper, and onDownloader with a single int state. The proxy writes each call's
 * arguments into a parcel and sends it without waiting. The Stub's onTransact reads them back in
 * the same order and dispatches to its subclass. The int passed to onDownloader is read and
 * forwarded unchanged, leaving its meaning to the receiver.
 */
package com.linecorp.linemusic.android.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICacheDownloadCallback extends IInterface {
    abstract class Stub extends Binder implements ICacheDownloadCallback {

        /**
         * Registers under DESCRIPTOR so asInterface can return this object directly to callers in
         * the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local Stub is returned as is, with no parceling. A
         * remote binder is wrapped in CacheDownloadCallbackProxy.
         */
        public static ICacheDownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICacheDownloadCallback) {
                return (ICacheDownloadCallback) iin;
            }
            return new CacheDownloadCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads cacheType as an int, then trackId, then downloaded and size, mirroring the
                // four writes in the proxy's onProgressTrack.
                case TRANSACTION_onProgressTrack: {
                    data.enforceInterface(DESCRIPTOR);

                    int cacheType = data.readInt();
                    String trackId = data.readString();
                    int downloaded = data.readInt();
                    int size = data.readInt();
                    this.onProgressTrack(cacheType, trackId, downloaded, size);
                    return true;
                }
                // The exception travels behind an int marker. Nonzero means a
                // CacheExceptionWrapper follows and is rebuilt through its CREATOR; zero means the
                // receiver gets null.
                case TRANSACTION_onErrorTrack: {
                    data.enforceInterface(DESCRIPTOR);

                    int cacheType = data.readInt();
                    String trackId = data.readString();
                    CacheExceptionWrapper exception = null;

                    if (data.readInt() != 0) {
                        exception = CacheExceptionWrapper.CREATOR.createFromParcel(data);
                    }

                    this.onErrorTrack(cacheType, trackId, exception);
                    return true;
                }
                case TRANSACTION_onDownloadTrack: {
                    data.enforceInterface(DESCRIPTOR);

                    int cacheType = data.readInt();
                    String trackId = data.readString();
                    this.onDownloadTrack(cacheType, trackId);
                    return true;
                }
                case TRANSACTION_onDownloader: {
                    data.enforceInterface(DESCRIPTOR);

                    int state = data.readInt();
                    this.onDownloader(state);
                    return true;
                }
            }

            // Codes not listed, such as those Binder itself defines, fall through to the base
            // class.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final String DESCRIPTOR = "com.linecorp.linemusic.android.cache.ICacheDownloadCallback";

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION, and both processes must use the same
         * numbers. The switch matches by value, not by the order of its cases.
         */
        private static final int TRANSACTION_onDownloadTrack = (FIRST_CALL_TRANSACTION + 0x00);
        private static final int TRANSACTION_onProgressTrack = (FIRST_CALL_TRANSACTION + 0x01);
        private static final int TRANSACTION_onErrorTrack = (FIRST_CALL_TRANSACTION + 0x02);
        private static final int TRANSACTION_onDownloader = (FIRST_CALL_TRANSACTION + 0x03);

        static class CacheDownloadCallbackProxy implements ICacheDownloadCallback {

            CacheDownloadCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every proxy method follows the same shape. It obtains a parcel, writes the interface
             * token and then the arguments, sends with FLAG_ONEWAY and a null reply, and recycles
             * the parcel in finally even if transact throws.
             */
            @Override
            public void onDownloadTrack(int cacheType, String trackId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cacheType);
                    _data.writeString(trackId);
                    mRemote.transact(TRANSACTION_onDownloadTrack, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProgressTrack(int cacheType, String trackId, int downloaded, int size)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cacheType);
                    _data.writeString(trackId);
                    _data.writeInt(downloaded);
                    _data.writeInt(size);
                    mRemote.transact(TRANSACTION_onProgressTrack, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * When exception is present, writes 1 followed by the wrapper's own fields; when it is
             * null, writes a lone 0. This is the marker onTransact checks before calling CREATOR.
             */
            @Override
            public void onErrorTrack(int cacheType, String trackId,
                    CacheExceptionWrapper exception) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cacheType);
                    _data.writeString(trackId);
                    if (exception != null) {
                        _data.writeInt(1);
                        exception.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onErrorTrack, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDownloader(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(TRANSACTION_onDownloader, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            private IBinder mRemote;
        }
    }

    void onDownloadTrack(int cacheType, String trackId) throws RemoteException;

    /**
     * Through the proxy, each progress update returns to the sender without waiting for the
     * receiver.
     */
    void onProgressTrack(int cacheType, String trackId, int downloaded, int size)
            throws RemoteException;

    /**
     * exception may be null; the proxy sends a marker, so null arrives as null on the other side.
     */
    void onErrorTrack(int cacheType, String trackId, CacheExceptionWrapper exception)
            throws RemoteException;

    void onDownloader(int state) throws RemoteException;
}
