/*
 * Carries playback events from the side that holds the callback back to a client that implements
 * it, in the reverse direction of IPlaybackService. Stub.asInterface turns a received binder into
 * the local Stub or a PlaybackServiceCallbackProxy. The proxy packs each event into a pooled
 * Parcel and sends it one-way under one of the FUNC_ON_* codes. Stub.onTransact switches on the
 * same code, checks the token and calls the subclass's handler. No method returns a value and none
 * waits for a reply. PlaybackStatus is the only argument that is neither an int nor a String, and
 * it crosses as a presence int followed by its own parcel form.
 */
package com.linecorp.linemusic.android.playback.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;

/**
 * The receiving side implements this as a Stub subclass, and the sending side holds it as the
 * proxy returned by asInterface.
 */
public interface IPlaybackServiceCallback extends IInterface {

    /**
     * Abstract because a subclass supplies the event handlers; incoming transactions reach them
     * through onTransact.
     */
    public static abstract class Stub extends Binder implements IPlaybackServiceCallback {

        /**
         * Transaction codes shared by the proxy methods and onTransact, running 1 to 16 without
         * gaps. The proxy and onTransact both read these constants, so one edit changes both sides
         * together. A peer built against other values would still dispatch to the wrong handler.
         */
        public static final int FUNC_ON_AVAILABLE_STATE = 1;
        public static final int FUNC_ON_BUFFERING_UPDATE = 2;
        public static final int FUNC_ON_DOWNLOAD_UPDATE = 3;
        public static final int FUNC_ON_POSITION_UPDATE = 4;
        public static final int FUNC_ON_PREPARED = 5;
        public static final int FUNC_ON_COMPLETION = 6;
        public static final int FUNC_ON_SYNC = 7;
        public static final int FUNC_ON_ERROR = 8;
        public static final int FUNC_ON_PLAYBACK_STATUS = 9;
        public static final int FUNC_ON_START_FOREGROUND = 10;
        public static final int FUNC_ON_STOP_FOREGROUND = 11;
        public static final int FUNC_ON_DURATION = 12;
        public static final int FUNC_ON_OPERATE = 13;
        public static final int FUNC_ON_VERSION_CODE = 14;
        public static final int FUNC_ON_ECHO = 15;
        /**
         * The last code. A new event needs a new constant here, a case in onTransact and a proxy
         * method that writes arguments in the order the case reads them.
         */
        public static final int FUNC_ON_RESERVED = 16;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface returns it when sender and receiver share a process.
            this.attachInterface(this, "com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
        }

        public static IPlaybackServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder yields a null callback rather than a proxy around null.
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                // A local callback object is called directly with no parceling. Any other binder
                // is wrapped in a new PlaybackServiceCallbackProxy, whose calls go out as
                // transactions.
                return localInterface != null && localInterface instanceof IPlaybackServiceCallback?(IPlaybackServiceCallback)localInterface:new PlaybackServiceCallbackProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            // The Stub is the Binder itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every case from FUNC_ON_AVAILABLE_STATE to FUNC_ON_RESERVED checks the token first
            // and then reads exactly the values its proxy method wrote, in the same order.
            switch(code) {
                case FUNC_ON_AVAILABLE_STATE:
                    // enforceInterface throws if the token written by the proxy does not match
                    // this descriptor, so no handler runs for a mismatched interface.
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onAvailableState(data.readInt());
                    return true;
                case FUNC_ON_BUFFERING_UPDATE:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onBufferingUpdate(data.readInt());
                    return true;
                case FUNC_ON_DOWNLOAD_UPDATE:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onDownloadUpdate(data.readInt());
                    return true;
                case FUNC_ON_POSITION_UPDATE:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onPositionUpdate(data.readInt());
                    return true;
                case FUNC_ON_PREPARED:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // Events with no arguments read nothing after the token.
                    this.onPrepared();
                    return true;
                case FUNC_ON_COMPLETION:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onCompletion();
                    return true;
                case FUNC_ON_SYNC:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onSync();
                    return true;
                case FUNC_ON_ERROR:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // Reads errorCode, errorMessage and errorData in the same order the proxy
                    // writes them. Either string may be null if the sender wrote null.
                    this.onError(data.readInt(), data.readString(), data.readString());
                    return true;
                case FUNC_ON_PLAYBACK_STATUS:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // A leading int of 0 means null, and nothing more is read. Any nonzero value
                    // makes CREATOR read a PlaybackStatus from the rest of the parcel, so its read
                    // layout must match writeToParcel.
                    this.onPlaybackStatus(data.readInt()!=0?PlaybackStatus.CREATOR.createFromParcel(data): null);
                    return true;
                case FUNC_ON_START_FOREGROUND:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onStartForeground();
                    return true;
                case FUNC_ON_STOP_FOREGROUND:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onStopForeground();
                    return true;
                case FUNC_ON_DURATION:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onDuration(data.readInt());
                    return true;
                case FUNC_ON_OPERATE:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // The first string is passed as action and the second as the action's data,
                    // matching the proxy's write order.
                    this.onOperate(data.readString(), data.readString());
                    return true;
                case FUNC_ON_VERSION_CODE:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onVersionCode(data.readInt());
                    return true;
                case FUNC_ON_ECHO:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onEcho(data.readString());
                    return true;
                case FUNC_ON_RESERVED:
                    data.enforceInterface("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.onReserved(data.readString());
                    return true;
                // Answers with the descriptor string only, and skips the token check that the
                // numbered cases perform.
                case 1598968902:
                    reply.writeString("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    return true;
                default:
                    // Any code not handled above is left to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds only the remote binder. Its methods deliver nothing themselves: each one marshals
         * its event and forwards it through remote.transact.
         */
        static class PlaybackServiceCallbackProxy implements IPlaybackServiceCallback {
            private IBinder remote;

            PlaybackServiceCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so passing this proxy across binder again hands on
                // the original callback binder.
                return this.remote;
            }

            @Override
            public void onAvailableState(int number) throws RemoteException {
                // Takes a pooled parcel; the finally block recycles it even if transact throws.
                Parcel data = Parcel.obtain();

                try {
                    // The token must equal the descriptor that onTransact enforces, or the
                    // receiver throws before reading any argument.
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    data.writeInt(number);
                    // FLAG_ONEWAY with no reply parcel lets this return without waiting for the
                    // handler to run, and the handler's own exceptions are not reported here.
                    // transact is declared to throw RemoteException, which this method passes on
                    // to its caller.
                    this.remote.transact(FUNC_ON_AVAILABLE_STATE, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onBufferingUpdate(int number) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    data.writeInt(number);
                    this.remote.transact(FUNC_ON_BUFFERING_UPDATE, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDownloadUpdate(int number) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    data.writeInt(number);
                    this.remote.transact(FUNC_ON_DOWNLOAD_UPDATE, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPositionUpdate(int msec) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    data.writeInt(msec);
                    // The argument is named msec here, while the interface names it number; only
                    // its int value crosses, under FUNC_ON_POSITION_UPDATE.
                    this.remote.transact(FUNC_ON_POSITION_UPDATE, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPrepared() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // No arguments are written, but the token is still needed so that
                    // enforceInterface on the receiving side passes.
                    this.remote.transact(FUNC_ON_PREPARED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onCompletion() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.remote.transact(FUNC_ON_COMPLETION, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onSync() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.remote.transact(FUNC_ON_SYNC, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, String errorData) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // Written as errorCode, errorMessage, then errorData; the FUNC_ON_ERROR case
                    // reads them in that order.
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    data.writeString(errorData);
                    this.remote.transact(FUNC_ON_ERROR, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPlaybackStatus(PlaybackStatus playbackStatus) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // A presence int comes first so that null can cross. For example, a null
                    // status writes only 0, and onTransact hands null to onPlaybackStatus.
                    if(playbackStatus != null) {
                        data.writeInt(1);
                        // writeToParcel with flags 0 writes the status fields.
                        // CREATOR.createFromParcel in onTransact must read exactly these fields in
                        // the same order, or the values land in the wrong fields.
                        playbackStatus.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(FUNC_ON_PLAYBACK_STATUS, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStartForeground() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.remote.transact(FUNC_ON_START_FOREGROUND, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStopForeground() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    this.remote.transact(FUNC_ON_STOP_FOREGROUND, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDuration(int duration) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // Sent as a plain int; the receiving case reads one int and passes it to
                    // onDuration.
                    data.writeInt(duration);
                    this.remote.transact(FUNC_ON_DURATION, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onOperate(String action, String actionData) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // action is written before actionData, and the FUNC_ON_OPERATE case reads them
                    // in that order.
                    data.writeString(action);
                    data.writeString(actionData);
                    this.remote.transact(FUNC_ON_OPERATE, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onVersionCode(int versionCode) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // A single int under FUNC_ON_VERSION_CODE.
                    data.writeInt(versionCode);
                    this.remote.transact(FUNC_ON_VERSION_CODE, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onEcho(String echo) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    // A single string, which may be null, under FUNC_ON_ECHO.
                    data.writeString(echo);
                    this.remote.transact(FUNC_ON_ECHO, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onReserved(String reserved) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback");
                    data.writeString(reserved);
                    // Flags value 1 is the same value as the FLAG_ONEWAY used by the other
                    // methods, so this event is one-way too.
                    this.remote.transact(FUNC_ON_RESERVED, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Delivered under FUNC_ON_AVAILABLE_STATE with one int argument.
     */
    void onAvailableState(int number) throws RemoteException;

    void onBufferingUpdate(int number) throws RemoteException;

    void onDownloadUpdate(int number) throws RemoteException;

    void onPositionUpdate(int msec) throws RemoteException;

    void onPrepared() throws RemoteException;

    void onCompletion() throws RemoteException;

    void onSync() throws RemoteException;

    /**
     * Both strings may arrive as null, because writeString and readString carry null through.
     */
    void onError(int errorCode, String errorMessage, String errorData) throws RemoteException;

    /**
     * Receives null whenever the sender passed null, since a zero presence flag decodes to null.
     */
    void onPlaybackStatus(PlaybackStatus playbackStatus) throws RemoteException;

    void onStartForeground() throws RemoteException;

    void onStopForeground() throws RemoteException;

    void onDuration(int integer) throws RemoteException;

    /**
     * Delivered under FUNC_ON_OPERATE; the first string sent is action and the second is data.
     */
    void onOperate(String action, String data) throws RemoteException;

    void onVersionCode(int integer) throws RemoteException;

    void onEcho(String string) throws RemoteException;

    /**
     * Delivered under FUNC_ON_RESERVED with one string, sent one-way like the rest.
     */
    void onReserved(String string) throws RemoteException;
}
