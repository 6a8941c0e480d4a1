/*
 * Turns connectivity broadcasts into calls on a single observer given at construction. Each
 * broadcast checks the active network and reports either a connect or a disconnect.
 */
package com.linecorp.trackingservice.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.linecorp.trackingservice.android.util.Log;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String tag = "TrackingService." + ConnectivityReceiver.class.getSimpleName();

    public interface ConnectionObserver {
        void onConnect();

        void onDisconnect();
    }

    private final ConnectionObserver observer;

    /**
     * The observer is required up front, so onReceive can call it without a null check.
     */
    public ConnectivityReceiver(ConnectionObserver observer) throws Exception{
        if (observer == null) {
            throw new NullPointerException("observer");
        }

        this.observer = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // When there is no active network the network info is null, and that is handled like a
        // network that exists but is not connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.d(tag, "onConnect : " + networkInfo.getTypeName());
            observer.onConnect();
        } else {
            observer.onDisconnect();
        }
    }
}
