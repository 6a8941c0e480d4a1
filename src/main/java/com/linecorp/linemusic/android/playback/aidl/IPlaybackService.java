/*
 * Lets one component drive playback in another through Android binder calls. Stub.asInterface
 * returns the Stub itself when the binder is local, and a PlaybackServiceProxy wrapping the binder
 * otherwise. The proxy writes the interface token and the arguments in a fixed order into a pooled
 * Parcel and sends it with a numeric transaction code. Stub.onTransact switches on that code,
 * checks the token, reads the arguments back in the same order and calls the subclass's method.
 * Only sync and syncMode wait for a reply carrying an int; every other call is one-way and returns
 * nothing.
 */
package com.linecorp.linemusic.android.playback.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A Stub subclass implements these methods on the serving side, and PlaybackServiceProxy
 * implements them on the calling side.
 */
public interface IPlaybackService extends IInterface {
    /**
     * Abstract because a concrete subclass supplies the playback methods; binder calls that reach
     * this object are routed to those methods through onTransact.
     */
    static abstract class Stub extends Binder implements IPlaybackService {

        /**
         * Wraps a binder from another process and holds no other state. Its methods run no
         * playback logic: each one marshals its arguments and forwards them through
         * remote.transact.
         */
        static class PlaybackServiceProxy implements IPlaybackService {

            private IBinder remote;

            PlaybackServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this proxy, so handing the proxy back
                // across binder passes on the original service binder.
                return this.remote;
            }

            @Override
            public void register(IPlaybackServiceCallback playbackServiceCallback) throws RemoteException {
                // Parcel.obtain takes a parcel from a shared pool. The finally block recycles it
                // even when transact throws, so the parcel goes back to the pool on every path.
                Parcel data = Parcel.obtain();

                try {
                    // The token must be the same descriptor string that onTransact passes to
                    // enforceInterface, or the receiving side rejects the call before reading any
                    // argument.
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    // A null callback is sent as a null binder. On the receiving side,
                    // readStrongBinder yields null and asInterface(null) returns null, so register
                    // is called with null.
                    data.writeStrongBinder(playbackServiceCallback != null ? playbackServiceCallback.asBinder() : null);
                    // Code 1 must match case 1 in onTransact. No reply parcel is passed, and flags
                    // value 1 makes the call one-way, so this returns without waiting for register
                    // to run on the far side and gets no exception back from it.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void unregister(IPlaybackServiceCallback playbackServiceCallback) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeStrongBinder(playbackServiceCallback != null ? playbackServiceCallback.asBinder() : null);
                    // Uses code 2, paired with case 2, and the same one-way form as register.
                    this.remote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public int sync(int number) throws RemoteException {
                Parcel data = Parcel.obtain();
                // sync needs a second pooled parcel for the reply. Both parcels are recycled in
                // finally, the reply first.
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    // Flags 0 makes transact block until the remote sync has returned and the
                    // reply has been filled in.
                    this.remote.transact(3, data, reply, 0);
                    // readException throws if the reply holds an exception instead of the
                    // no-exception marker that onTransact writes. A failure on the far side
                    // therefore surfaces here, before the int is read.
                    reply.readException();
                    // Reads the int that case 3 wrote right after writeNoException. For example,
                    // if the remote sync(5) returns 2, this method returns 2.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int syncMode(int mode, int timeout, String managerClassName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    // Written as mode, then timeout, then managerClassName, and case 4 reads them
                    // in that order. Reordering only one side would shift the values into the
                    // wrong parameters.
                    data.writeInt(mode);
                    data.writeInt(timeout);
                    // writeString accepts null, and readString on the receiving side gives null
                    // back.
                    data.writeString(managerClassName);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    // As in sync, the reply carries a single int after the exception marker.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void select(int number, String playInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    // Writes number, then playInfo; case 5 reads them in that order.
                    data.writeString(playInfo);
                    this.remote.transact(5, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void play(int number, String playInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    data.writeString(playInfo);
                    // Same layout as select but with code 6. Only the code tells the receiving
                    // side whether to call select or play.
                    this.remote.transact(6, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void start(int number) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    // Code 7 carries only the number; the same one-int layout is used by pause,
                    // stop, choose, getPlaybackStatus and disposal, each under its own code.
                    this.remote.transact(7, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void pause(int number) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    this.remote.transact(8, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void seekTo(int number, int msec) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    // Writes two ints, number then msec, and case 9 reads them back in that order.
                    // For example, seekTo(2, 30000) arrives as number 2 and msec 30000.
                    data.writeInt(msec);
                    this.remote.transact(9, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void stop(int number) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    this.remote.transact(10, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void previous(int number, boolean force) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    // A boolean travels as an int: true becomes 1 and false becomes 0. Case 11
                    // treats any nonzero int as true.
                    data.writeInt(force?1:0);
                    this.remote.transact(11, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void next(int number, boolean milestone) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    // Encoded the same way as force in previous; case 12 decodes it with readInt()
                    // != 0.
                    data.writeInt(milestone?1:0);
                    this.remote.transact(12, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void choose(int number) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    this.remote.transact(13, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void getPlaybackStatus(int number) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    // One-way with no reply parcel, so the call itself yields no value to the
                    // caller.
                    this.remote.transact(14, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void disposal(int number) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    this.remote.transact(15, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void operate(int number, String action, String playInfo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    data.writeInt(number);
                    // action is written before playInfo. Case 16 reads the first string as action
                    // and the second as playInfo.
                    data.writeString(action);
                    data.writeString(playInfo);
                    this.remote.transact(16, data, null, 1);
                } finally {
                    data.recycle();
                }

            }
        }

        public Stub() {
            // attachInterface stores this object under the descriptor, so that queryLocalInterface
            // in asInterface can find it when the caller is in the same process.
            this.attachInterface(this, "com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
        }

        public static IPlaybackService asInterface(IBinder binder) {
            // A null binder gives a null interface, not a proxy wrapping null.
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                // If the binder holds a local IPlaybackService, that object is called directly and
                // no parcel is built. Otherwise every call goes through a new
                // PlaybackServiceProxy.
                return localInterface != null && localInterface instanceof IPlaybackService?(IPlaybackService)localInterface:new PlaybackServiceProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatches on the transaction code. Each case from 1 to 16 must stay in step with
            // the code and the argument write order used by the matching proxy method.
            switch(code) {
                case 1:
                    // enforceInterface checks the token written by writeInterfaceToken and throws
                    // on a mismatch, before any argument is read.
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    // A callback from another process arrives as a PlaybackServiceCallbackProxy, a
                    // callback from the same process arrives as its local object, and a null
                    // binder arrives as null.
                    this.register(IPlaybackServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 2:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.unregister(IPlaybackServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 3:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    // The code parameter is reused to hold the int result. writeNoException must
                    // come before writeInt because the proxy calls readException before readInt.
                    code = this.sync(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(code);
                    return true;
                case 4:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    // Java evaluates arguments left to right, so the two readInt calls fill mode
                    // and then timeout, matching the proxy's write order.
                    code = this.syncMode(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(code);
                    return true;
                case 5:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.select(data.readInt(), data.readString());
                    return true;
                case 6:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.play(data.readInt(), data.readString());
                    return true;
                case 7:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.start(data.readInt());
                    return true;
                case 8:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.pause(data.readInt());
                    return true;
                case 9:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.seekTo(data.readInt(), data.readInt());
                    return true;
                case 10:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.stop(data.readInt());
                    return true;
                case 11:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    // Any nonzero int becomes true, so a sender writing 2 still means force.
                    this.previous(data.readInt(), data.readInt()!=0);
                    return true;
                case 12:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.next(data.readInt(), data.readInt()!=0);
                    return true;
                case 13:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.choose(data.readInt());
                    return true;
                case 14:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.getPlaybackStatus(data.readInt());
                    return true;
                case 15:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.disposal(data.readInt());
                    return true;
                case 16:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    this.operate(data.readInt(), data.readString(), data.readString());
                    return true;
                // Answers with the descriptor string only and, unlike cases 1 to 16, does not
                // check the interface token.
                case 1598968902:
                    reply.writeString("com.linecorp.linemusic.android.playback.aidl.IPlaybackService");
                    return true;
                default:
                    // Any code not handled above is left to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Sent as code 1 and one-way; the proxy sends a null callback as a null binder.
     */
    void register(IPlaybackServiceCallback playbackServiceCallback) throws RemoteException;

    void unregister(IPlaybackServiceCallback playbackServiceCallback) throws RemoteException;

    /**
     * Code 3, the only method besides syncMode that blocks for an int reply.
     */
    int sync(int number) throws RemoteException;

    /**
     * Code 4; it blocks for an int reply.
     */
    int syncMode(int mode, int timeout, String managerClassName) throws RemoteException;

    void select(int number, String playInfo) throws RemoteException;

    void play(int number, String playInfo) throws RemoteException;

    void start(int number) throws RemoteException;

    void pause(int number) throws RemoteException;

    void seekTo(int number, int msec) throws RemoteException;

    void stop(int number) throws RemoteException;

    void previous(int number, boolean force) throws RemoteException;

    void next(int number, boolean milestone) throws RemoteException;

    void choose(int number) throws RemoteException;

    void getPlaybackStatus(int number) throws RemoteException;

    void disposal(int number) throws RemoteException;

    void operate(int number, String action, String playInfo) throws RemoteException;
}
