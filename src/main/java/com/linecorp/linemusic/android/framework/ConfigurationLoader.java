/*
 * Runs the app's one-time start-up configuration and lets other code wait for it or be told when
 * it ends. asyncLoadConfiguration starts the work at most once. The work loads environments,
 * logging, notices, settings, the user and device id managers and the analytics singletons. It
 * then opens loadedLatch and, under the class lock, sets configLoaded and calls each queued
 * listener. tryAwaitLoading starts loading if needed and blocks on the latch for up to 4.5
 * seconds. refreshConfiguration repeats only the resource, environment and notice steps.
 */
package com.linecorp.linemusic.android.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.ADJUSTManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.analysis.FaceBookADVManager;
import com.linecorp.linemusic.android.framework.analysis.MATManager;
import com.linecorp.linemusic.android.framework.internal.MultiProcessReceiverRegister;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.helper.NewBadgeManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConfigurationLoader {

    public static final String TAG = "ConfigurationLoader";

    public interface OnLoadedListener {
        @WorkerThread
        void atLoaded();
    }

    private static final AtomicBoolean configStarted = new AtomicBoolean(false);
    private static final AtomicBoolean configLoaded = new AtomicBoolean(false);
    /**
     * Has a count of 1 and is opened once, after loadConfiguration returns. It is never reset, so
     * every later wait returns at once.
     */
    private static final CountDownLatch loadedLatch = new CountDownLatch(1);
    private static final List<OnLoadedListener> loadedListeners = new CopyOnWriteArrayList<OnLoadedListener>();

    /**
     * Add listener for loading configuration.
     * If configuration is loaded, immediately deal with the listener.
     *
     * @param listener OnLoadedListener
     */
    public static void addOnLoadedListener(final OnLoadedListener listener) {
        if (listener == null) {
            return;
        }

        // The worker sets configLoaded and walks the list under this same class lock. A new
        // listener is therefore either queued before that walk or sees the flag already set, and
        // is never missed. Late listeners run on TASK_SERIAL, not on the caller's thread.
        synchronized (ConfigurationLoader.class) {
            if (configLoaded.get()) {
                ExecutorPool.TASK_SERIAL.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.atLoaded();
                    }
                });
            } else {
                // Removing before adding stops one listener from being queued twice.
                loadedListeners.remove(listener);
                loadedListeners.add(listener);
            }
        }
    }

    /**
     * Remove OnLoadedListener from registered listeners.
     *
     * @param listener OnLoadedListener
     */
    public static void removeOnLoadedListener(final OnLoadedListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (ConfigurationLoader.class) {
            loadedListeners.remove(listener);
        }
    }

    /**
     * Starts loading the configuration once, on a worker thread if needed,
     * and notifies the registered listeners when it is done.
     */
    public static void asyncLoadConfiguration() {
        JavaUtils.log(TAG, "asyncLoadConfiguration()");

        // The check and the set happen under the class lock, so two concurrent callers cannot both
        // start loading. configStarted is never cleared, so a full load runs at most once per
        // process.
        synchronized (ConfigurationLoader.class) {
            if (configStarted.get()) {
                JavaUtils.log(TAG, "asyncLoadConfiguration() - it loaded once.");
                return;
            }

            configStarted.set(true);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                loadConfiguration();

                // The latch opens before the listeners run, so threads in tryAwaitLoading are
                // released even if a listener is slow. If loadConfiguration throws, this line is
                // never reached and every waiter returns only after its 4500 ms timeout.
                loadedLatch.countDown();

                synchronized (ConfigurationLoader.class) {
                    configLoaded.set(true);
                    // Listeners run on the loading thread with the class lock held. The list is
                    // not cleared, but since configLoaded is now true, later listeners go straight
                    // to TASK_SERIAL and the queued ones are not called again.
                    for (OnLoadedListener listener : loadedListeners) {
                        listener.atLoaded();
                    }
                }

                JavaUtils.log(TAG, "asyncLoadConfiguration() - it works once.");
            }
        };

        WorkThreadExecutor.dispatchRunnableOnExecutorIfNeeded(runnable, null);
    }

    @WorkerThread
    private static void loadConfiguration() {
        JavaUtils.log(TAG, "loadConfiguration()");

        // Calls below whose result is dropped only force each singleton to be created on this
        // thread, before the latch opens and the listeners are told.
        Context context = MusicApplication.getContext();

        EnvironmentsManager.getInstance().load(context);

        // Initialize NeloHelper
        NeloHelper.initialize(MusicApplication.getApplication());

        // Load the LineNoticeManager
        LineNoticeManager.getInstance().initialize();

        // Load the SettingsManager
        SettingsManager.getInstance();

        // Load & Register the UserManager
        UserManager userManager = UserManager.getInstance();
        // The observer is added before prepare() is called, so any change that prepare reports
        // already has a receiver. The device id manager below follows the same order.
        userManager.addDataObserver(sDataObserver);
        userManager.prepare();

        // Load & Register the DeviceIdManager
        DeviceIdManager deviceIdManager = DeviceIdManager.getInstance();
        deviceIdManager.registerOnEvent(sDeviceIdObserver);
        deviceIdManager.prepare();

        // Load the MigrationManager
        MigrationManager.getInstance();

        // Load NewBadgeManager
        NewBadgeManager.getInstance();

        // Load AnalysisManager
        AnalysisManager.getInstance();

        // Load MATManager
        MATManager.getInstance();

        // Load ADJUSTManager
        ADJUSTManager.getInstance();

        // Load FaceBookADVManager
        FaceBookADVManager.getInstance();

        // Register the MultiProcessReceiver
        MultiProcessReceiverRegister.initialize(context);
    }

    public static void refreshConfiguration() {
        // Runs on the caller's thread and does not touch the latch, the flags or the listeners.
        ResourceHelper.release();

        Context context = MusicApplication.getContext();

        EnvironmentsManager.getInstance().load(context);

        LineNoticeManager.getInstance().initialize();
    }

    private static void awaitLoading() {
        try {
            // Waits at most 4500 ms. A timeout is only logged, and an interrupt is swallowed, so
            // the caller may go on before loading has finished.
            boolean awaited = loadedLatch.await(4500L, TimeUnit.MILLISECONDS);
            if (!awaited) {
                JavaUtils.log(TAG, "awaitLoading() - timeout!");
            }
        } catch (final InterruptedException e) {
            JavaUtils.eat(e);
        }
    }

    @WorkerThread
    public static void tryAwaitLoading() {
        // Blocks the calling thread for up to 4.5 seconds, which is why it is marked WorkerThread.
        asyncLoadConfiguration();
        awaitLoading();
    }

    /**
     * Passes each new line id to analysis. Ticket changes are ignored here.
     */
    private static final UserManager.DataObserver sDataObserver = new UserManager.DataObserver() {
        @Override
        public void onLineIdChanged(@NonNull String lineId) {
            JavaUtils.log(TAG, "sDataObserver.onLineIdChanged() - lineId: {0}", lineId);
            AnalysisManager.getInstance().setLineId(lineId);
        }

        @Override
        public void onActiveTicketChanged(@Nullable ActiveTicket oldTicket, @Nullable ActiveTicket newTicket) {
        }
    };

    /**
     * Once the device id is ready, it is given to logging, notices and analytics as their user or
     * device id.
     */
    private static final DeviceIdManager.OnEvent sDeviceIdObserver = new DeviceIdManager.OnEvent() {
        @Override
        public void onPrepared(@NonNull String deviceId) {
            NeloHelper.setUserId(deviceId);
            LineNoticeManager.getInstance().setUserId(deviceId);
            AnalysisManager.getInstance().setDeviceId(deviceId);
        }
    };
}
