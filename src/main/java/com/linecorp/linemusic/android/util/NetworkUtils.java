/*
 * Answers connectivity questions through the ConnectivityManager and TelephonyManager taken from
 * the application context, and passes connectivity broadcasts on to registered listeners.
 * ConnectivityReceiver is the only code here that calls the listeners. It reads the active network
 * when a broadcast arrives and hands its type and connected flag to every listener in the static
 * queue. The queue is shared by all threads, so registration and dispatch can run at the same time
 * without locks.
 */
package com.linecorp.linemusic.android.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.linecorp.linemusic.android.MusicApplication;

import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkUtils {

    public static final String TAG = "NetworkUtils";

    /**
     * A concurrent queue lets listeners be added or removed while ConnectivityReceiver iterates;
     * its iterator is weakly consistent and does not throw on concurrent change.
     */
    private static volatile ConcurrentLinkedQueue<OnConnectivityListener> listeners
            = new ConcurrentLinkedQueue<>();

    public interface OnConnectivityListener {
        void onChanged(int type, boolean state);
    }

    /**
     * Any exception, such as a null manager, is swallowed, and the empty string is returned in its
     * place.
     */
    public static String getCarrierName() {
        String carrier = "";
        try {
            TelephonyManager manager = (TelephonyManager) MusicApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            carrier = manager.getNetworkOperatorName();
        } catch(Exception e) {
            JavaUtils.eat(e);
        }
        return carrier;
    }

    public static boolean isWifiConnected() {
        return isConnectedToType(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected() {
        return isConnectedToType(ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnectedToType(int type) {
        ConnectivityManager manager = (ConnectivityManager) MusicApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(type);
        // getNetworkInfo returns null when the device has no network of that type, and that case
        // counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Check the network connection is on
     * @return true if the active network is connected
     */
    public static boolean isOnline() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Get Active network information
     * @return the active network information
     */
    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) MusicApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    @SuppressLint("InlinedApi")
    public static boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) MusicApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }

        NetworkInfo info;
        try {
            info = connMgr.getActiveNetworkInfo();
        } catch (Exception e) {
            return false;
        }

        return info != null && info.isConnected();
    }

    public static void addOnChangeListener(OnConnectivityListener listener) {
        if (listener != null) {
            // Removing first keeps each listener in the queue at most once and moves a re-added
            // listener to the end, so it is notified last.
            listeners.remove(listener);
            listeners.add(listener);
        }
    }

    public static void removeOnChangeListener(OnConnectivityListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = getActiveNetworkInfo();

            // With no active network, the type comes from the broadcast extra, or -1 when the
            // extra is absent, and every listener is told the connection is down.
            if (info == null) {
                int type = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
                for (OnConnectivityListener l : listeners) {
                    l.onChanged(type, false);
                }
                return;
            }

            for (OnConnectivityListener l : listeners) {
                l.onChanged(info.getType(), info.isConnected());
            }
        }
    }
}
