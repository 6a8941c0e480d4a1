/*
 * Holds a partial wake lock and a full-mode Wi-Fi lock under one tag and acquires or releases them
 * together. Neither lock is reference counted, so one release undoes any number of acquires.
 * pulseLock acquires both and posts a release on the application handler after the given
 * milliseconds, first cancelling any pending release, so repeated pulses extend the hold from the
 * latest call.
 */
package com.linecorp.linemusic.android.playback;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.util.JavaUtils;

public class SystemLockHandler {
    public final String TAG = "SystemLockHandler";

    private final String lockTag;
    private final WifiManager.WifiLock wifiLock;
    private final PowerManager.WakeLock wakeLock;
    private final Runnable releaseRunnable;

    public SystemLockHandler(String tag) {
        Context context = MusicApplication.getContext();
        this.lockTag = tag;

        int powerWakeLockAndReleaseOnScreenOff = PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
        this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(powerWakeLockAndReleaseOnScreenOff, this.lockTag);
        // Without reference counting, a release that follows several acquires still frees the lock
        // in one call.
        this.wakeLock.setReferenceCounted(false);
        this.wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, this.lockTag);
        this.wifiLock.setReferenceCounted(false);

        // Kept as a field so removeCallbacks in pulseLock can match and cancel the same pending
        // release.
        this.releaseRunnable = new Runnable() {
            @Override
            public void run() {
                releaseLock();
            }
        };
    }

    public void acquireLock() {
        JavaUtils.log(TAG, " --------------- acquireLock {0} ---------------> "
                , lockTag);

        this.wakeLock.acquire();
        this.wifiLock.acquire();
    }

    public void releaseLock() {
        JavaUtils.log(TAG, " <--------------- releaseLock {0} --------------- "
                , lockTag);

        this.wakeLock.release();
        this.wifiLock.release();
    }

    /**
     * For example, pulseLock(5000) then pulseLock(5000) two seconds later keeps the locks until
     * seven seconds after the first call.
     */
    public void pulseLock(long mSec) {
        Handler handler = MusicApplication.getHandler();

        handler.removeCallbacks(releaseRunnable);
        acquireLock();
        handler.postDelayed(releaseRunnable, mSec);
    }
}
