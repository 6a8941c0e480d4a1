/*
 * Reads the advertising id by binding to the Play services advertising id service and making two
 * raw binder transactions on the returned binder. The connection callback hands the binder over
 * through a one-slot queue, and the calling thread waits up to ten seconds for it. The first
 * transaction reads the id string and the second reads the limit-ad-tracking flag. Once the bind
 * succeeds, the service is unbound in a finally block, whatever the outcome.
 */
package com.linecorp.trackingservice.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's advertising id from Google Play services' advertising id service, without
 * the Play services client library. Must not run on the main thread; answers null when the
 * service is missing or does not answer.
 */
public final class AdvertisingIdHelper {

    /**
     * Tag used for the Log.d messages below.
     */
    private static final String tag = "TrackingService.AdvertisingIdHelper";

    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    /**
     * Written as the interface token at the start of each transaction, so the remote side can
     * check it against its own descriptor.
     */
    private static final String INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdvertisingInfo {
        public final String id;
        public final boolean limitAdTrackingEnabled;

        AdvertisingInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }
    }

    private AdvertisingIdHelper() {
    }

    public static AdvertisingInfo getAdvertisingInfo(Context context) {
        // ServiceConnection callbacks arrive on the main thread, so blocking it on poll would wait
        // for a callback that can't run until the wait ends.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingInfo must not be called on the main thread");
        }

        // A connection without a binder means there is no service to ask.
        final Object noService = new Object();
        // With capacity one, only the first connection answer is kept; a later offer returns false
        // instead of blocking the callback.
        final BlockingQueue<Object> binders = new LinkedBlockingQueue<Object>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // LinkedBlockingQueue rejects null, so a null binder is queued as noService, which
                // the instanceof check below turns into a null result.
                binders.offer(service != null ? service : noService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(SERVICE_ACTION);
        // Limits the intent to the Play services package, since bindService refuses implicit
        // service intents on newer platforms.
        intent.setPackage(SERVICE_PACKAGE);
        boolean bound;
        try {
            // BIND_AUTO_CREATE starts the service if it is not running yet.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.d(tag, "advertising id service is not accessible : " + e.getMessage());
            return null;
        }
        if (!bound) {
            Log.d(tag, "advertising id service is not available");
            return null;
        }

        try {
            // poll gives null after ten seconds without a callback, which also fails the
            // instanceof check.
            Object connected = binders.poll(10, TimeUnit.SECONDS);
            if (!(connected instanceof IBinder)) {
                return null;
            }
            IBinder binder = (IBinder) connected;
            String id = readId(binder);
            boolean limited = readLimitAdTracking(binder);
            // The flag is read even when the id is null, but a null id yields no result.
            return id == null ? null : new AdvertisingInfo(id, limited);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        } catch (RemoteException e) {
            Log.d(tag, "advertising id service failed : " + e.getMessage());
            return null;
        } finally {
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE);
            // FIRST_CALL_TRANSACTION is the first method of the remote interface, and
            // readException throws when the remote side raised one.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            // Parcels are pooled, and recycling them in finally returns them even when transact
            // throws.
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean readLimitAdTracking(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE);
            // The second call takes one int argument, sent as 1; a nonzero int in the reply means
            // tracking is limited.
            data.writeInt(1);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
