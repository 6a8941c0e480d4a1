/*
 * Pairs a partial CPU wake lock with a full Wi-Fi lock under one tag, so both are acquired and
 * released together. Neither lock is reference counted, so any number of acquireLock calls is
 * undone by one releaseLock. pulseLock holds both for a timeout by posting the shared releaseTask
 * to the main thread handler. It first cancels any pending release, so the newest timeout wins.
 */
package com.linecorp.linemusic.android.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * 아래 두가지 SystemService Lock에 대한 Wrapper 클래스
 *
 * - {@link PowerManager.WakeLock}
 * - {@link WifiManager.WifiLock}
 */

public class SystemLock {

    /*
     * Constant
     */
    public final String TAG = "SystemLock";

    /*
     * Field
     */
    private final PowerManager.WakeLock wakeLock;
    private final WifiManager.WifiLock wifiLock;

    private final String lockTag;
    private final Runnable releaseTask;

    /*
     * Constructor
     */
    /**
     * PARTIAL_WAKE_LOCK 의 {@link PowerManager.WakeLock} 과 {@link WifiManager.WifiLock}을 초기화함.
     */
    @SuppressLint("WifiManagerLeak")
    public SystemLock(final String lockTag) {
        super();

        final Context context = MusicApplication.getContext();

        this.lockTag = lockTag;
        final PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off.
        // ON_AFTER_RELEASE makes the release count as user activity for the screen timeout.
        this.wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK |
            PowerManager.ON_AFTER_RELEASE,
            this.lockTag
        );
        // Without reference counting, the first release frees the lock however many times it was
        // acquired.
        this.wakeLock.setReferenceCounted(false);

        final WifiManager wifiManager  = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(
            WifiManager.WIFI_MODE_FULL,
            this.lockTag
        );
        this.wifiLock.setReferenceCounted(false);

        // A single Runnable instance is kept so removeRunnableOnHandler can find and cancel a
        // release already posted.
        this.releaseTask = new Runnable() {
            @Override
            public void run() {
                SystemLock.this.releaseLock();
            }
         };
    }

    /*
     * Public
     */
    public void acquireLock() {
        JavaUtils.log(TAG, " --------------- acquireLock {0} ---------------> ", this.lockTag);

        wakeLock.acquire();
        wifiLock.acquire();
    }

    /**
     * Wake Lock 과 Wifi Lock 을 release 하는 메서드.
     */
    public void releaseLock() {
        JavaUtils.log(TAG, " <--------------- releaseLock {0} --------------- ", this.lockTag);

        wakeLock.release();
        wifiLock.release();
    }

    /**
     * Lock 을 획득하고 지정한 시간이 지나면 release 함
     */
    public void pulseLock(final long pauseTimeOut) {
        // Example: pulseLock(t), then pulseLock(t) again t/2 later, cancels the first release, so
        // the locks are freed 1.5t after the first call.
        MainThreadExecutor.removeRunnableOnHandler(this.releaseTask);
        this.acquireLock();

        MainThreadExecutor.dispatchRunnableOnHandler(this.releaseTask, null, pauseTimeOut);
    }
}
