/*
 * Defines a Binder callback with four events, onTry, onResult, onCatch and onFinally, each tagged
 * by a string, plus the Stub and proxy that carry them between processes. A caller gets an
 * implementation through Stub.asInterface. The proxy encodes each call into a Parcel under
 * transaction codes 1 to 4, and the Stub's onTransact decodes those codes and invokes the matching
 * method on the local implementation. Results travel as an optional CacheServiceFileWrapper and
 * errors as an optional CacheServiceExceptionWrapper.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICacheCommandCallback extends IInterface
{
    void onCatch(final String p0, final CacheServiceExceptionWrapper p1) throws RemoteException;
    
    void onFinally(final String p0) throws RemoteException;
    
    void onResult(final String p0, final CacheServiceFileWrapper p1) throws RemoteException;
    
    void onTry(final String p0) throws RemoteException;
    
    public abstract static class Stub extends Binder implements ICacheCommandCallback
    {
        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process returns it directly.
            this.attachInterface((IInterface)this, "com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
        }
        
        public static ICacheCommandCallback asInterface(final IBinder binder) {
            // A null binder yields null. A binder living in this process yields the object itself,
            // with no marshalling. Any other binder is wrapped in a proxy that sends transactions.
            ICacheCommandCallback callback;
            if (binder == null) {
                callback = null;
            }
            else {
                final IInterface localInterface = binder.queryLocalInterface("com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
                if (localInterface != null && localInterface instanceof ICacheCommandCallback) {
                    callback = (ICacheCommandCallback)localInterface;
                }
                else {
                    callback = new CommandCallbackProxy(binder);
                }
            }
            return callback;
        }
        
        public IBinder asBinder() {
            return (IBinder)this;
        }
        
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean handled = true;
            switch (code) {
                default: {
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                }
                // Descriptor query: the reply receives the interface name, which lets a caller
                // check what this binder implements.
                case 1598968902:
                    reply.writeString("com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
                    break;
                case 1:
                    // Checks the token the proxy wrote first; a mismatched interface name makes
                    // enforceInterface throw instead of dispatching.
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
                    this.onTry(data.readString());
                    break;
                case 2:
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
                    String resultKey = data.readString();
                    CacheServiceFileWrapper cacheServiceFileWrapper;
                    // Optional-parcelable marker: nonzero means a wrapper follows, and zero means
                    // the proxy sent null, matching the 1 or 0 the proxy writes.
                    if (data.readInt() != 0) {
                        cacheServiceFileWrapper = CacheServiceFileWrapper.CREATOR.createFromParcel(data);
                    }
                    else {
                        cacheServiceFileWrapper = null;
                    }
                    this.onResult(resultKey, cacheServiceFileWrapper);
                    break;
                case 3:
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
                    String catchKey = data.readString();
                    CacheServiceExceptionWrapper cacheServiceExceptionWrapper;
                    if (data.readInt() != 0) {
                        cacheServiceExceptionWrapper = CacheServiceExceptionWrapper.CREATOR.createFromParcel(data);
                    }
                    else {
                        cacheServiceExceptionWrapper = null;
                    }
                    this.onCatch(catchKey, cacheServiceExceptionWrapper);
                    break;
                case 4:
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
                    this.onFinally(data.readString());
                    break;
            }
            // True for codes 1 to 4 and the descriptor query; unknown codes return whatever
            // Binder's own handling reports.
            return handled;
        }
        
        /**
         * Client-side implementation that forwards each callback to the remote binder instead of
         * running it locally.
         */
        static class CommandCallbackProxy implements ICacheCommandCallback
        {
            /**
             * Binder of the remote callback; every call is a transact on it, and asBinder returns
             * it so the binder can be passed on.
             */
            private IBinder remote;
            
            CommandCallbackProxy(final IBinder remote) {
                this.remote = remote;
            }
            
            public IBinder asBinder() {
                return this.remote;
            }
            
            @Override
            public void onCatch(final String s, final CacheServiceExceptionWrapper cacheServiceExceptionWrapper) throws RemoteException {
                // Pooled parcel, recycled in finally so it goes back to the pool even when
                // transact throws.
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
                    data.writeString(s);
                    if (cacheServiceExceptionWrapper != null) {
                        data.writeInt(1);
                        cacheServiceExceptionWrapper.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Flag 1 marks the call one-way and no reply parcel is passed, so the caller
                    // does not wait for the remote method, and exceptions thrown there are not
                    // returned here.
                    this.remote.transact(3, data, (Parcel)null, 1);
                }
                finally {
                    data.recycle();
                }
            }
            
            @Override
            public void onFinally(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
                    data.writeString(s);
                    // Code 4 must match the onFinally case in onTransact; the codes on both sides
                    // form the wire contract.
                    this.remote.transact(4, data, (Parcel)null, 1);
                }
                finally {
                    data.recycle();
                }
            }
            
            @Override
            public void onResult(final String s, final CacheServiceFileWrapper cacheServiceFileWrapper) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
                    data.writeString(s);
                    // A null result is sent as a lone 0 so the receiver can rebuild null rather
                    // than read a wrapper.
                    if (cacheServiceFileWrapper != null) {
                        data.writeInt(1);
                        cacheServiceFileWrapper.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.remote.transact(2, data, (Parcel)null, 1);
                }
                finally {
                    data.recycle();
                }
            }
            
            @Override
            public void onTry(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    // Every proxy call starts with the interface token, since the receiving side
                    // enforces it before reading any arguments.
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheCommandCallback");
                    data.writeString(s);
                    this.remote.transact(1, data, (Parcel)null, 1);
                }
                finally {
                    data.recycle();
                }
            }
        }
    }
}
