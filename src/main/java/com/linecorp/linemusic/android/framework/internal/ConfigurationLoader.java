/*
 * Loads application configuration once on a background executor and lets callers either block
 * until it is ready or be called back when it is. asyncLoadConfiguration lets only its first call
 * start the work. The TASK_SERIAL task then runs loadConfiguration, runs initManagers only in the
 * main process, releases the latch, initializes MultiProcessReceiverRegister and notifies the
 * listeners. tryAwaitLoading starts loading if needed and waits on the latch for up to five
 * seconds. All state is static, so every caller and thread shares the started flag, latch, loaded
 * flag and listener list.
 */
package com.linecorp.linemusic.android.framework.internal;

import android.content.Context;
import android.os.StrictMode;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.framework.LineTrackingService;
import com.linecorp.linemusic.android.framework.MATManager;
import com.linecorp.linemusic.android.framework.MigrationManager;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.LineSdkManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.nhn.android.naverplayer.LibPolicy;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConfigurationLoader {

    public static final String TAG = "ConfigurationLoader";

    /** 설정 로딩 시작 여부 */
    private static volatile boolean configurationStarted;
    /** 설정 로딩 완료 여부 */
    private static final CountDownLatch loadedLatch = new CountDownLatch(1);

    /**
     * Written only while holding the onLoadedListeners lock, so it changes in step with listener
     * registration.
     */
    private static final AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Copy-on-write, so iterating here never fails if the list changes while it is being walked.
     */
    private static final List<OnLoadedListener> onLoadedListeners = new CopyOnWriteArrayList<>();

    public static void addOnLoadedListener(OnLoadedListener onLoadedListener) {
        if (onLoadedListener == null) {
            return;
        }

        // The check and the add share the lock with the loader's set-and-notify step. A listener
        // is therefore either in the list before notification or finds loaded true, and is never
        // missed.
        synchronized (onLoadedListeners) {
            if (loaded.get()) {
                final OnLoadedListener listener = onLoadedListener;
                // When loading has already finished, the listener runs later on TASK_SERIAL, not
                // on the caller's thread.
                ExecutorPool.TASK_SERIAL.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.atLoaded();
                    }
                });
                return;
            }

            // Removing first keeps duplicates out of the list. Adding the same listener again
            // moves it to the end of the notification order.
            onLoadedListeners.remove(onLoadedListener);
            onLoadedListeners.add(onLoadedListener);
        }
    }

    public static void removeOnLoadedListener(OnLoadedListener onLoadedListener) {
        if (onLoadedListener == null) {
            return;
        }

        synchronized (onLoadedListeners) {
            onLoadedListeners.remove(onLoadedListener);
        }
    }

    /**
     * 환경 설정 값들을 비동기로 로딩한다.<br/>
     * 다른 모듈에서 필요한 설정 파일을 미리 로딩하고자할 경우 호출하면 된다.<br/>
     * 필요한 설정파일이 로딩되었는지 체크하고 Thread를 대기해야 할 때에는<br/>
     * {@link #tryAwaitLoading(Context)}를 사용하면 된다.<br/>
     */
    public static void asyncLoadConfiguration(final Context context) {
        JavaUtils.log(TAG, "asyncLoadConfiguration()");
        // The flag is checked and set under a class-level lock and is never reset. Later calls
        // return at once, even while the first load is still running.
        synchronized (ConfigurationLoader.class) {
            if (configurationStarted) {
                return;
            }

            configurationStarted = true;
        }

        JavaUtils.log(TAG, "asyncLoadConfiguration() - execute runnable");
        ExecutorPool.TASK_SERIAL.execute(new Runnable() {
            @Override
            public void run() {
                loadConfiguration(context);
                // Other processes skip this step but still release the latch and notify listeners.
                if (AppUtils.isMainProcess()) {
                    initManagers(context);
                }
                // The latch is released before listeners run, so threads in tryAwaitLoading resume
                // without waiting for them. If loadConfiguration throws, the latch is never
                // released and waiters leave only on the timeout.
                loadedLatch.countDown();
                MultiProcessReceiverRegister.initialize(context);
                synchronized (onLoadedListeners) {
                    loaded.set(true);
                    Iterator<OnLoadedListener> loadedListenerIterator = onLoadedListeners.iterator();
                    while (loadedListenerIterator.hasNext()) {
                        OnLoadedListener onLoadedListener = loadedListenerIterator.next();
                        // Listeners run on this worker thread while it holds the lock. Concurrent
                        // addOnLoadedListener calls block until every listener has returned.
                        onLoadedListener.atLoaded();
                    }
                }

                JavaUtils.log(TAG, "asyncLoadConfiguration() - it works once.");
            }
        });
    }

    /**
     * 설정파일을 로드한다.
     */
    @WorkerThread
    private static void loadConfiguration(Context context) {
        JavaUtils.log(TAG, "loadConfiguration()");

        UserHelper.prepareDeviceIdentifiers(); // user/device id preparation
        // Must come before the debug checks below, because load may replace Environments.D and the
        // other flags with values from the properties file.
        EnvironmentsManager.getInstance().load(context); // environments manager

        /* 디버그 빌드 설정 */ {
            if (Environments.BuildType.get() == Environments.BuildType.DEBUG) {
                StrictMode.enableDefaults();
                FragmentManager.enableDebugLogging(true);
            }
        }

        /* 네이버뮤직 라이브러리 패키지의 로그 설정 */ {
            LibPolicy.DEBUG = Environments.D;
            LibPolicy.DEBUG_NEX = Environments.D;
        }

        /* 기본 초기화 메니저 */ {
            SettingsManager.getInstance();
        }

        /* 유저 정보 초기화 */ {
            UserManager userManager = UserManager.getInstance();
            String linemusicUserId = userManager.getDeviceId();
            // An empty device id is ignored inside setUserDeviceId.
            setUserDeviceId(linemusicUserId);
            LineTrackingService.setId(userManager.getMid(), linemusicUserId);
        }

        /* LineSdkManager 대기 */ {
            // Blocks this worker thread, and with it the latch release, until the LineSdkManager
            // wait returns.
            LineSdkManager.getInstance().awaitInitializeAndClearStatus(context);
        }

        /* GA 셋팅 */ {
            GAManager.getInstance();
        }

        NeloHelper.updateCustomMessages();
    }

    /**
     * 메인 프로세스에서만 필요한 매니저들을 초기화한다.
     */
    @WorkerThread
    private static void initManagers(Context applicationContext) {
        // 매니저 초기화
        MATManager.getInstance();
        MigrationManager.getInstance();
    }

    /**
     * device id 를 update 한다.
     * Nelo2/LineNotice 관련하여 deviceId설정을 해 주어할 작업들을 수행하는 곳이다.
     */
    public static void setUserDeviceId(String userDeviceId) {
        JavaUtils.log(TAG, "setUserDeviceId({0})", userDeviceId);

        // TextUtils.isEmpty is true for both null and "", so neither value reaches NeloLog or
        // LineNoticeManager.
        if (!TextUtils.isEmpty(userDeviceId)) {
            NeloLog.setUserID(userDeviceId); // NELO - user id
            LineNoticeManager.getInstance().setUserId(userDeviceId);
        }
    }

    /**
     * User-Agent만 갱신한다.<br/>
     */
    public static void loadUserAgentOnly(Context context) {
        // Rebuilds U_A and U_A_L only. The properties file is not read again.
        EnvironmentsManager.getInstance().refreshUserAgent(context);
    }

    /**
     * 설정 로딩이 완료될 때까지 기다린다.<br/>
     * 최대 5초 이내에 로딩이 완료되지 않으면 Timeout처리 한다.
     */
    private static void awaitLoading() {
        try {
            // Waits at most 5000 ms and returns normally on timeout. Callers cannot assume loading
            // has finished when this returns.
            if (!loadedLatch.await(5000, TimeUnit.MILLISECONDS)) {
                /* Timeout */
                JavaUtils.log(TAG, "awaitLoading() - timeout!");
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and is not rethrown.
            JavaUtils.eat(e);
        }
    }

    /**
     * 설정 로딩 모듈들을 로딩하려고 시도하고 로딩이 완료될 때까지 기다린다.<br/>
     * @see #asyncLoadConfiguration(Context)
     * @see #awaitLoading()
     */
    public static void tryAwaitLoading(Context applicationContext) {
        asyncLoadConfiguration(applicationContext);
        // If this is called on the main thread, that thread blocks for up to five seconds.
        awaitLoading();
    }

    public interface OnLoadedListener {
        /**
         * Always called on a worker thread: either the loader's own task, or a TASK_SERIAL task
         * for listeners added after loading finished.
         */
        @WorkerThread
        void atLoaded();
    }
}
