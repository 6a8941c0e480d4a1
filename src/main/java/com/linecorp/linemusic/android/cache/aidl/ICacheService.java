/*
 * Defines the cache service's Binder interface and the Stub and proxy that carry its five calls
 * between processes. A client wraps the service binder with Stub.asInterface and uses register or
 * connect to hand over callback binders. It uses dispatchCommand to send a command with an
 * optional file, plus requestUserCacheState and unregister. The proxy encodes each call into a
 * one-way transaction numbered 1 to 5. On the service side, onTransact reads the same fields in
 * the same order, turns received callback binders back into interfaces and calls the matching
 * abstract method.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICacheService extends IInterface
{
    void connect(final String p0, final ICacheCommandCallback p1, final boolean p2) throws RemoteException;
    
    void dispatchCommand(final String p0, final String p1, final CacheServiceFileWrapper p2) throws RemoteException;
    
    void register(final String p0, final ICacheServiceCallback p1, final boolean p2) throws RemoteException;
    
    void requestUserCacheState() throws RemoteException;
    
    void unregister(final String p0) throws RemoteException;
    
    public abstract static class Stub extends Binder implements ICacheService
    {
        public Stub() {
            // Attaching under the descriptor lets asInterface find this object through
            // queryLocalInterface when caller and service share a process.
            this.attachInterface((IInterface)this, "com.linecorp.linemusic.android.cache.aidl.ICacheService");
        }
        
        public static ICacheService asInterface(final IBinder binder) {
            // Same three outcomes as the callback's asInterface: null for null, the local object
            // when present, otherwise a ServiceProxy.
            ICacheService service;
            if (binder == null) {
                service = null;
            }
            else {
                final IInterface localInterface = binder.queryLocalInterface("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                if (localInterface != null && localInterface instanceof ICacheService) {
                    service = (ICacheService)localInterface;
                }
                else {
                    service = new ServiceProxy(binder);
                }
            }
            return service;
        }
        
        public IBinder asBinder() {
            return (IBinder)this;
        }
        
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // registerFlag and connectFlag default to false and become true only when the caller
            // wrote a nonzero int; the proxy writes 1 for true and 0 for false.
            boolean registerFlag = false;
            final boolean trueValue = true;
            boolean handled = true;
            switch (code) {
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                case 1598968902:
                    reply.writeString("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    break;
                case 1:
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    final String registerKey = data.readString();
                    // The callback comes in as a binder and is turned back into an interface
                    // through ICacheServiceCallback.Stub.asInterface before register sees it.
                    final ICacheServiceCallback serviceCallback = ICacheServiceCallback.Stub.asInterface(data.readStrongBinder());
                    if (data.readInt() != 0) {
                        registerFlag = true;
                    }
                    this.register(registerKey, serviceCallback, registerFlag);
                    break;
                case 2:
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    this.unregister(data.readString());
                    break;
                case 3:
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    // Carries no arguments after the token, so only the interface check happens
                    // before the call.
                    this.requestUserCacheState();
                    break;
                case 4:
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    final String connectKey = data.readString();
                    // ICacheCommandCallback.Stub.asInterface maps a null binder to null, so
                    // connect may receive a null callback.
                    final ICacheCommandCallback commandCallback = ICacheCommandCallback.Stub.asInterface(data.readStrongBinder());
                    boolean connectFlag = false;
                    if (data.readInt() != 0) {
                        connectFlag = trueValue;
                    }
                    this.connect(connectKey, commandCallback, connectFlag);
                    break;
                case 5:
                    data.enforceInterface("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    // Two strings precede the optional file, in the order the proxy's
                    // dispatchCommand writes them: first argument, then second.
                    final String dispatchKey = data.readString();
                    final String dispatchValue = data.readString();
                    CacheServiceFileWrapper cacheServiceFileWrapper;
                    if (data.readInt() != 0) {
                        cacheServiceFileWrapper = CacheServiceFileWrapper.CREATOR.createFromParcel(data);
                    }
                    else {
                        cacheServiceFileWrapper = null;
                    }
                    this.dispatchCommand(dispatchKey, dispatchValue, cacheServiceFileWrapper);
                    break;
            }
            // Codes 1 to 5 and the descriptor query are handled here; anything else goes to
            // Binder's default handling.
            return handled;
        }
        
        /**
         * Client side of the service: each method packs its arguments into a parcel and sends one
         * transaction to the remote binder.
         */
        static class ServiceProxy implements ICacheService
        {
            private IBinder remote;
            
            ServiceProxy(final IBinder remote) {
                this.remote = remote;
            }
            
            public IBinder asBinder() {
                return this.remote;
            }
            
            @Override
            public void connect(final String s, final ICacheCommandCallback cacheCommandCallback, final boolean b) throws RemoteException {
                final int falseValue = 0;
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    data.writeString(s);
                    // A callback is sent as its binder, or as null when none is given; the service
                    // side turns it back with asInterface.
                    IBinder binder;
                    if (cacheCommandCallback != null) {
                        binder = cacheCommandCallback.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    // Booleans travel as ints, 1 for true and 0 for false, and are read back as
                    // true for any nonzero value.
                    int flag = falseValue;
                    if (b) {
                        flag = 1;
                    }
                    data.writeInt(flag);
                    // Code 4 with flag 1 makes connect one-way with no reply parcel, so this
                    // returns without waiting and exceptions from the remote method are not
                    // reported to the caller.
                    this.remote.transact(4, data, (Parcel)null, 1);
                }
                finally {
                    data.recycle();
                }
            }
            
            @Override
            public void dispatchCommand(final String s, final String s2, final CacheServiceFileWrapper cacheServiceFileWrapper) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    data.writeString(s);
                    data.writeString(s2);
                    // The nullable wrapper is encoded as a 1 followed by its fields, or as a
                    // single 0 for null, which case 5 of onTransact mirrors.
                    if (cacheServiceFileWrapper != null) {
                        data.writeInt(1);
                        cacheServiceFileWrapper.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Transaction 5 maps to dispatchCommand in onTransact; changing a code on one
                    // side alone would call the wrong method.
                    this.remote.transact(5, data, (Parcel)null, 1);
                }
                finally {
                    data.recycle();
                }
            }
            
            @Override
            public void register(final String s, final ICacheServiceCallback cacheServiceCallback, final boolean b) throws RemoteException {
                final int falseValue = 0;
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    data.writeString(s);
                    IBinder binder;
                    if (cacheServiceCallback != null) {
                        binder = cacheServiceCallback.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    int flag = falseValue;
                    if (b) {
                        flag = 1;
                    }
                    data.writeInt(flag);
                    // Same layout as connect, but code 1 routes the call to register.
                    this.remote.transact(1, data, (Parcel)null, 1);
                }
                finally {
                    data.recycle();
                }
            }
            
            @Override
            public void requestUserCacheState() throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    // Only the interface token is written; the receiver reads nothing more before
                    // calling requestUserCacheState.
                    this.remote.transact(3, data, (Parcel)null, 1);
                }
                finally {
                    data.recycle();
                }
            }
            
            @Override
            public void unregister(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.cache.aidl.ICacheService");
                    data.writeString(s);
                    // Sends only the key string, which case 2 reads back and passes to unregister.
                    this.remote.transact(2, data, (Parcel)null, 1);
                }
                finally {
                    // Recycled in finally, as in every proxy method, so the pooled parcel is
                    // returned even if transact throws.
                    data.recycle();
                }
            }
        }
    }
}
