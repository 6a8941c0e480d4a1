/*
 * Defines a Binder callback interface whose five notifications are each sent as one-way
 * transactions, so the sender never waits for a reply. A caller wraps a received IBinder with
 * Stub.asInterface and gets either the local object or a Proxy. Proxy methods write an interface
 * token and the arguments into a Parcel and send it under a fixed code from 1 to 5. On the
 * receiving side, Stub.onTransact checks the token, reads the arguments back in the same order and
 * calls the matching method, which a subclass implements. Proxy writes and Stub reads must stay in
 * step, code for code and field for field, or values are read misaligned.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICacheServiceCallback extends IInterface
{
    void onUserCacheState(int i, int j) throws RemoteException;
    void onDownloadState(int i) throws RemoteException;
    void onDownloadTrack(int i, int j, String s, String s1, String s2)  throws RemoteException;
    void onProgressTrack(int i, int j, String s, String s1, String s2, int[] progress)  throws RemoteException;
    void onErrorTrack(int i, int j, String s, String s1, String s2, CacheServiceExceptionWrapper cacheServiceExceptionWrapper)  throws RemoteException;


    /**
     * Base class for the receiving side: subclasses implement the five callbacks, and incoming
     * transactions reach them through onTransact.
     */
    public static abstract class Stub extends Binder implements ICacheServiceCallback
    {
        public Stub()
        {
            // Registers this object under the descriptor string, so queryLocalInterface on this
            // binder returns it and asInterface can skip the Proxy within one process.
            attachInterface(this, "com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
        }

        /**
         * Returns null for a null binder, and the object itself when the binder is local and
         * implements the interface; otherwise wraps the binder in a new Proxy that forwards calls
         * across processes.
         */
        public static ICacheServiceCallback asInterface(IBinder iBinder)
        {
            if (iBinder == null)
            {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
            if (iInterface != null && iInterface instanceof ICacheServiceCallback)
            {
                return (ICacheServiceCallback) iInterface;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case IBinder.INTERFACE_TRANSACTION:
                {
                    // Answers a descriptor query by writing the interface name into the reply.
                    reply.writeString("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    return true;
                }
                case 1:
                {
                    // enforceInterface rejects the call before any argument is read when the token
                    // written by writeInterfaceToken does not name this interface.
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    // Java evaluates call arguments left to right, so the first readInt fills type
                    // and the second fills state, matching the order in which
                    // Proxy.onUserCacheState writes them.
                    onUserCacheState(data.readInt(), data.readInt());
                    // Returning true marks the code as handled; nothing is written to reply
                    // because the proxy sends with the one-way flag and passes no reply parcel.
                    return true;
                }
                case 2:
                {
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    onDownloadState(data.readInt());
                    return true;
                }
                case 3:
                {
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    onDownloadTrack(
                            data.readInt(),
                            data.readInt(),
                            data.readString(),
                            data.readString(),
                            data.readString()
                    );
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    // createIntArray reads the length-prefixed array written by writeIntArray, and
                    // a null array sent by the proxy arrives as null.
                    onProgressTrack(
                            data.readInt(),
                            data.readInt(),
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            data.createIntArray()
                    );
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    // The wrapper is read only when the preceding presence flag is non-zero,
                    // matching the 1 or 0 that Proxy.onErrorTrack writes; a 0 yields null.
                    onErrorTrack(
                            data.readInt(),
                            data.readInt(),
                            data.readString(),
                            data.readString(),
                            data.readString(),
                            (0 != data.readInt() ? CacheServiceExceptionWrapper.CREATOR.createFromParcel(data) : null)
                    );
                    return true;
                }
                default:
                {
                    // Codes not listed above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side object that holds the remote binder; each method marshals its arguments and
         * sends them without waiting.
         */
        static class Proxy implements ICacheServiceCallback
        {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            public IBinder asBinder()
            {
                return remote;
            }

            public void onUserCacheState(int type, int state) throws RemoteException
            {
                // Parcels come from a pool; the finally block recycles this one even when transact
                // throws.
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    data.writeInt(type);
                    data.writeInt(state);
                    // Code 1 selects onUserCacheState in Stub.onTransact. Flag 1 is
                    // IBinder.FLAG_ONEWAY, so the call returns at once and no reply parcel is
                    // passed.
                    this.remote.transact(1, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }

            public void onDownloadState(int state) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    data.writeInt(state);
                    remote.transact(2, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }

            public void onDownloadTrack(int type, int state, String contentsId, String albumId, String trackId)  throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    data.writeInt(type);
                    data.writeInt(state);
                    data.writeString(contentsId);
                    data.writeString(albumId);
                    data.writeString(trackId);
                    this.remote.transact(3, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }

            public void onProgressTrack(int type, int percentComplete, String contentsId, String albumId, String trackId, int[] progress)  throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    data.writeInt(type);
                    data.writeInt(percentComplete);
                    data.writeString(contentsId);
                    data.writeString(albumId);
                    data.writeString(trackId);
                    // A null progress array is written as length -1 and read back as null on the
                    // other side.
                    data.writeIntArray(progress);
                    this.remote.transact(4, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }

            public void onErrorTrack(int type, int error, String contentsId, String albumId, String trackId, CacheServiceExceptionWrapper cacheServiceExceptionWrapper)  throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheServiceCallback");
                    data.writeInt(type);
                    data.writeInt(error);
                    data.writeString(contentsId);
                    data.writeString(albumId);
                    data.writeString(trackId);
                    // A presence flag comes before the wrapper: 1 followed by its own parcel data,
                    // or 0 alone for null, so the reader knows whether to call CREATOR.
                    if (cacheServiceExceptionWrapper != null)
                    {
                        data.writeInt(1);
                        cacheServiceExceptionWrapper.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    this.remote.transact(5, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }
        }
    }
}
