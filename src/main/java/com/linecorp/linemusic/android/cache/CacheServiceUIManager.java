/*
 * Acts as the process-wide UI-side client of the cache service. It binds on demand, forwards cache
 * commands and fans the service's download callbacks out to registered observers on the main
 * thread. Commands requested before the binder arrives are queued and replayed once
 * onServiceConnected has registered the download callback and connected the command-result
 * handler. The lock guards the service reference, the connection and that queue. The last track,
 * progress or error event received while no observer is registered is kept and handed to the next
 * observer added.
 */
package com.linecorp.linemusic.android.cache;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.CacheCommandResultHandler;

public final class CacheServiceUIManager {
    public static final String TAG = "CacheServiceUIManager";
    /**
     * Registered with the service under callbackId in onServiceConnected; its methods update the
     * status fields and notify observers.
     */
    private final ICacheDownloadCallback downloadCallback;
    /**
     * Only changes what getDownloaderStatus reports while the stored status is STOP.
     */
    private boolean intercepted;
    /**
     * Each pending event slot holds the last event of that kind that arrived with no observer
     * registered. Each callback clears the other kinds, so at most one slot is set at a time.
     */
    private ErrorEvent pendingErrorEvent;
    /**
     * Identity hash code string used only in log lines.
     */
    private final String identity;
    /**
     * Random per instance. callbackId names the download-callback registration, and connectionId
     * names the result-handler connection and goes with every dispatched command.
     */
    private final String callbackId;
    private final String connectionId;
    /**
     * Receives each command with its fragment and listener before dispatch; only the ids and
     * timestamp are sent to the service.
     */
    private final CacheCommandResultHandler commandResultHandler;
    /**
     * Created lazily by bind and discarded by disconnect.
     */
    private volatile CacheServiceConnection connection;
    private ProgressEvent pendingProgressEvent;
    private TrackEvent pendingTrackEvent;
    /**
     * Java monitors are reentrant, so bind and connection.bind can take this lock while
     * requestCacheCommand already holds it.
     */
    private final Object lock = new Object();
    private final List<Observer> observers = new ArrayList<Observer>();
    /**
     * Null until onServiceConnected and again after clearService.
     */
    private volatile ICacheService service;
    /**
     * Commands requested while not connected; drained in request order by onServiceConnected.
     */
    private final List<PendingCommand> pendingCommands = new ArrayList<PendingCommand>();
    /**
     * Coarse state derived in DownloadCallback.onDownloader; EMPTY before any callback.
     */
    private DownloaderStatus downloaderStatus = DownloaderStatus.EMPTY;
    /**
     * Raw status from the last onDownloader call, 0 until the first one.
     */
    private int latestStatus;

    /**
     * Private, so Holder builds the only instance. The ids stay fixed for the process, so a later
     * rebind reuses the same callbackId and connectionId.
     */
    private CacheServiceUIManager() {
        this.identity = JavaUtils.getIdentityHashCode(this);
        this.callbackId = UUID.randomUUID().toString();
        this.downloadCallback = new DownloadCallback();
        this.connectionId = UUID.randomUUID().toString();
        this.commandResultHandler = new CacheCommandResultHandler();
        JavaUtils.log(TAG, "CacheServiceUIManager({0})", this.identity);
    }

    /**
     * A null observer is ignored. Pending events go synchronously to the observer just added,
     * before binding is started.
     */
    private void addObserver(List<Observer> list, Observer observer) {
        if (observer == null) {
            return;
        }
        // Removing first keeps each observer listed once; registering again moves it to the end of
        // the notification order.
        list.remove(observer);
        list.add(observer);
        // Events that arrived while no observer was registered are handed to the first one.
        if (this.pendingTrackEvent != null) {
            observer.onDownloadTrack(this.pendingTrackEvent.status, this.pendingTrackEvent.trackId);
            this.pendingTrackEvent = null;
        }
        if (this.pendingProgressEvent != null) {
            observer.onProgressTrack(this.pendingProgressEvent.status, this.pendingProgressEvent.trackId, this.pendingProgressEvent.current, this.pendingProgressEvent.max);
            this.pendingProgressEvent = null;
        }
        if (this.pendingErrorEvent != null) {
            observer.onErrorTrack(this.pendingErrorEvent.status, this.pendingErrorEvent.trackId, this.pendingErrorEvent.title, this.pendingErrorEvent.exception);
            this.pendingErrorEvent = null;
        }
        // With requestCacheCommand, this is one of the two places that start binding.
        if (this.isConnected()) return;
        this.bind();
    }

    /**
     * Clears the binder and the command-result handler together under the lock, so isConnected
     * turns false at once.
     */
    private void clearService() {
        Object object = this.lock;
        synchronized (object) {
            this.service = null;
            this.commandResultHandler.clear();
        }
    }

    /**
     * The next bind creates a fresh CacheServiceConnection whose bound flag starts false.
     */
    private void disconnect() {
        Object object = this.lock;
        synchronized (object) {
            if (this.connection != null) {
                this.connection.unbind();
            }
            this.connection = null;
            this.clearService();
            return;
        }
    }

    /**
     * Reuses the current connection; its own bound check makes repeated calls no-ops until it is
     * unbound.
     */
    private void bind() {
        Object object = this.lock;
        synchronized (object) {
            if (this.connection == null) {
                this.connection = new CacheServiceConnection();
            }
            this.connection.bind();
            return;
        }
    }

    /**
     * Holder's static field is initialized on first access, which the JVM does once per class.
     */
    public static CacheServiceUIManager getInstance() {
        return Holder.instance;
    }

    /**
     * Both checks are needed because bound turns true as soon as bind starts, while service is set
     * only when the binder arrives. Right after bind, bound is true and service is null, so this
     * returns false.
     */
    private boolean isConnected() {
        Object object = this.lock;
        synchronized (object) {
            if (this.service == null) return false;
            if (!this.connection.bound) return false;
            return true;
        }
    }

    /**
     * STOP is reported as INTERCEPTED while intercepted is set; EMPTY and START pass through as
     * stored.
     */
    public DownloaderStatus getDownloaderStatus() {
        switch (this.downloaderStatus) {
            default: {
                return this.downloaderStatus;
            }
            case STOP: {
                if (this.intercepted) return DownloaderStatus.INTERCEPTED;
                return DownloaderStatus.STOP;
            }
        }
    }

    public int getLatestDownloaderStatus() {
        return this.latestStatus;
    }

    public void interceptDownloaderStatus(boolean intercepted) {
        this.intercepted = intercepted;
    }

    public void register(Observer observer) {
        this.addObserver(this.observers, observer);
    }

    /**
     * Uses a fresh random command id and the current time as the timestamp.
     */
    public void requestCacheCommand(@NonNull CacheCommand cacheCommand, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener onResultListener) {
        this.requestCacheCommand(UUID.randomUUID().toString(), System.currentTimeMillis(), cacheCommand, fragment, onResultListener);
    }

    /**
     * A null or empty commandId is dropped without calling the listener.
     */
    public void requestCacheCommand(@NonNull String commandId, long l, @NonNull CacheCommand cacheCommand, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener onResultListener) {
        JavaUtils.log(TAG, "requestCacheCommand({0}) - commandId: {1}, cacheCommand.identity: {2}, resultListener: {3}", this.identity, commandId, JavaUtils.getIdentityHashCode(cacheCommand), onResultListener);
        if (TextUtils.isEmpty(commandId)) {
            return;
        }
        Object object = this.lock;
        synchronized (object) {
            // Binding and queueing both happen under the lock. onServiceConnected takes the same
            // lock, so it cannot drain the queue between these two steps.
            if (!this.isConnected()) {
                this.bind();
                this.pendingCommands.add(new PendingCommand(commandId, l, cacheCommand, fragment, onResultListener));
                return;
            }
            try {
                JavaUtils.beginTrace(this.getClass(), "dispatchCommand");
                // Registration with the handler comes before dispatch, and only connectionId,
                // commandId and timestamp are sent to the service.
                this.commandResultHandler.addCommand(commandId, l, cacheCommand, fragment, onResultListener);
                this.service.dispatchCommand(this.connectionId, commandId, l);
                return;
            }
            catch (Exception exception) {
                JavaUtils.eat(exception);
                return;
            }
            finally {
                JavaUtils.endTrace();
            }
        }
    }

    /**
     * Does nothing while a bind still waits for onServiceConnected, since isConnected is false
     * then.
     */
    public void unbind() {
        if (!this.isConnected()) return;
        this.disconnect();
    }

    public void unregister(Observer observer) {
        this.unregister(this.observers, observer);
    }

    /**
     * Null is ignored, and removing an observer that is not listed changes nothing.
     */
    public void unregister(List<Observer> list, Observer observer) {
        if (observer == null) {
            return;
        }
        list.remove(observer);
    }

    /**
     * INTERCEPTED is never stored; only getDownloaderStatus returns it.
     */
    public static enum DownloaderStatus {
        EMPTY,
        START,
        STOP,
        INTERCEPTED;

    }

    static final class Holder {
        static final CacheServiceUIManager instance = new CacheServiceUIManager();

        Holder() {
        }
    }

    /**
     * bound records that binding was requested, not that the binder arrived; it is set before
     * bindService is called.
     */
    class CacheServiceConnection
    implements ServiceConnection {
        volatile boolean bound;
        final String identity;

        private CacheServiceConnection() {
            this.identity = JavaUtils.getIdentityHashCode(this);
            this.bound = false;
        }

        /**
         * The check-and-set under the lock lets only one caller per connection go on to start the
         * service and bind with this connection as callback.
         */
        private void bind() {
            JavaUtils.log(TAG, "CacheServiceUIManager({0}).CacheServiceConnection.bind({1})", CacheServiceUIManager.this.identity, this.identity);
            Object object = CacheServiceUIManager.this.lock;
            synchronized (object) {
                if (this.bound) {
                    return;
                }
                this.bound = true;
            }
            Context context = MusicApplication.getContext();
            if (context == null) return;
            Intent intent = IntentHelper.buildExplicit(CacheService.getComponentName());
            MusicLibrary.startServiceSafely(context, intent);
            try {
                // A false return from bindService is only printed, and a SecurityException is
                // swallowed.
                if (context.bindService(intent, this, 1)) return;
                JavaUtils.print(TAG, "bindService was failed.");
                return;
            }
            catch (SecurityException securityException) {
                JavaUtils.eat(securityException);
                return;
            }
        }

        /**
         * Publishes the binder first, then registers the download callback, connects the result
         * handler and sends queued commands. Each remote call has its own try, so one
         * RemoteException does not stop the rest.
         */
        @Override
        @MainThread
        public void onServiceConnected(ComponentName name, IBinder binder) {
            JavaUtils.log(TAG, "CacheServiceUIManager({0}).CacheServiceConnection.onServiceConnected({1}) - name: {2}, service: {3}", CacheServiceUIManager.this.identity, this.identity, name, binder);
            synchronized (CacheServiceUIManager.this.lock) {
                ICacheService iCacheService = ICacheService.Stub.asInterface(binder);
                CacheServiceUIManager.this.service = iCacheService;
                try {
                    iCacheService.register(CacheServiceUIManager.this.callbackId, CacheServiceUIManager.this.downloadCallback, true);
                }
                catch (RemoteException e) {
                    JavaUtils.eat(e);
                }
                JavaUtils.log(TAG, "CacheServiceUIManager({0}).CacheServiceConnection.onServiceConnected({1}) - cacheService: {2}, downloadCallback: {3}", CacheServiceUIManager.this.identity, this.identity, iCacheService, CacheServiceUIManager.this.downloadCallback);
                try {
                    iCacheService.connect(CacheServiceUIManager.this.connectionId, CacheServiceUIManager.this.commandResultHandler, true);
                }
                catch (RemoteException e) {
                    JavaUtils.eat(e);
                }
                // Replays queued commands in request order with the same register-then-dispatch
                // steps as requestCacheCommand. The queue is emptied afterwards whether or not
                // each dispatch succeeded.
                if (!CacheServiceUIManager.this.pendingCommands.isEmpty()) {
                    for (PendingCommand pendingCommand : CacheServiceUIManager.this.pendingCommands) {
                        try {
                            CacheServiceUIManager.this.commandResultHandler.addCommand(pendingCommand.commandId, pendingCommand.timestamp, pendingCommand.command, pendingCommand.fragment, pendingCommand.listener);
                            iCacheService.dispatchCommand(CacheServiceUIManager.this.connectionId, pendingCommand.commandId, pendingCommand.timestamp);
                        }
                        catch (RemoteException e) {
                            JavaUtils.eat(e);
                        }
                    }
                    CacheServiceUIManager.this.pendingCommands.clear();
                }
            }
        }

        /**
         * Only the binder and handler state are cleared; the connection object and its bound flag
         * are kept.
         */
        @Override
        @MainThread
        public void onServiceDisconnected(ComponentName name) {
            JavaUtils.log(TAG, "CacheServiceUIManager({0}).CacheServiceConnection.onServiceDisconnected({1}) - name: {2}", CacheServiceUIManager.this.identity, this.identity, name);
            synchronized (CacheServiceUIManager.this.lock) {
                CacheServiceUIManager.this.clearService();
                return;
            }
        }

        /**
         * bound is cleared under the lock before unbindService, so a second call returns early;
         * exceptions from unbindService are swallowed.
         */
        private void unbind() {
            JavaUtils.log(TAG, "CacheServiceUIManager({0}).CacheServiceConnection.unbind({1})", CacheServiceUIManager.this.identity, this.identity);
            Object object = CacheServiceUIManager.this.lock;
            synchronized (object) {
                if (!this.bound) {
                    return;
                }
                this.bound = false;
            }
            Context context = MusicApplication.getContext();
            if (context == null) return;
            try {
                context.unbindService(this);
                JavaUtils.print(TAG, "unbindService was successful.");
                return;
            }
            catch (Exception exception) {
                JavaUtils.eat(exception);
                return;
            }
        }
    }

    public static enum DownloadStatus {
        NONE,
        DOWNLOADED,
        DOWNLOADING,
        WAITING,
        DELETED,
        ERROR;


        /**
         * Maps each status to a fixed cache-state code. The default branch returns the same code
         * as DOWNLOADED and is not reached by any of the six constants.
         */
        public static int convertToCacheStatus(DownloadStatus downloadStatus) {
            switch (downloadStatus) {
                default: {
                    return 1;
                }
                case NONE: {
                    return 0;
                }
                case DOWNLOADED: {
                    return 1;
                }
                case DOWNLOADING: {
                    return 4;
                }
                case WAITING: {
                    return 66;
                }
                case DELETED: {
                    return 16;
                }
                case ERROR: {
                    return 1024;
                }
            }
        }

        /**
         * The checks run in this order and the first match wins. Canceled and prepared map to
         * WAITING, deleted and blocked to DELETED, and any other value to DOWNLOADED, so NONE and
         * ERROR are never returned.
         */
        public static DownloadStatus convertToDownloadStatus(int n) {
            if (CacheState.isDownloadingState(n)) {
                return DOWNLOADING;
            }
            if (CacheState.isCanceledState(n)) return WAITING;
            if (CacheState.isPreparedState(n)) return WAITING;
            if (CacheState.isDeletedState(n)) return DELETED;
            if (CacheState.isBlockedState(n)) {
                return DELETED;
            }
            return DOWNLOADED;
        }
    }

    /**
     * Contract for items that carry a download status and progress counts.
     */
    public static interface Downloadable {
        public DownloadStatus getDownloadStatus();

        public String getId();

        public int getProgressCurrent();

        public int getProgressMax();

        public boolean isDownloaded();

        public void setDownloadStatus(DownloadStatus status);

        public void setProgressCurrent(int current);

        public void setProgressMax(int max);
    }

    public static interface Observer {
        @MainThread
        public void onDownloadTrack(int status, String trackId);

        @MainThread
        public void onDownloader(int status);

        @MainThread
        public void onErrorTrack(int status, String trackId, String title, Exception exception);

        @MainThread
        public void onProgressTrack(int status, String trackId, int current, int max);
    }

    /**
     * Keeps a request's arguments until onServiceConnected replays it.
     */
    static final class PendingCommand {
        final CacheCommand command;
        final String commandId;
        final Fragment fragment;
        final DataProvider.OnResultListener listener;
        final long timestamp;

        PendingCommand(String commandId, long l, CacheCommand cacheCommand, Fragment fragment, DataProvider.OnResultListener onResultListener) {
            this.commandId = commandId;
            this.timestamp = l;
            this.command = cacheCommand;
            this.fragment = fragment;
            this.listener = onResultListener;
        }
    }

    /**
     * Each method first updates shared state on the thread the service calls it on, then notifies
     * observers through MainThreadExecutor. The runnable reads the observer list when it runs.
     */
    class DownloadCallback
    extends ICacheDownloadCallback.Stub {
        final String identity;

        private DownloadCallback() {
            this.identity = JavaUtils.getIdentityHashCode(this);
        }

        @Override
        public void onDownloader(final int status) throws RemoteException {
            JavaUtils.log(TAG, "CacheServiceUIManager({0}).onDownloader({1}) - status: {2}", CacheServiceUIManager.this.identity, this.identity, JavaUtils.getHexCode(status));
            CacheServiceUIManager.this.latestStatus = status;
            // Stop, stopped-with-exception, completed, or a status with no state sets STOP.
            // Otherwise only a request or restart sets START, and any other status keeps the
            // previous value.
            if (!CacheState.isDownloaderStop(status) && !CacheState.isStoppedDownloadableItemsWithException(status) && !CacheState.isDownloaderCompleted(status) && CacheState.hasState(status)) {
                if (CacheState.isDownloaderRequest(status) || CacheState.isDownloaderRestart(status)) {
                    CacheServiceUIManager.this.downloaderStatus = DownloaderStatus.START;
                }
            } else {
                CacheServiceUIManager.this.downloaderStatus = DownloaderStatus.STOP;
            }
            // Checked last, so an empty status overrides START or STOP.
            if (CacheState.isDownloaderEmpty(status)) {
                CacheServiceUIManager.this.downloaderStatus = DownloaderStatus.EMPTY;
            }
            MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable(){

                @Override
                public void run() {
                    List list = CacheServiceUIManager.this.observers;
                    int n = list.size();
                    for (int i = 0; i < n; ++i) {
                        ((Observer)list.get(i)).onDownloader(status);
                    }
                }
            }, null);
        }

        @Override
        public void onDownloadTrack(final int status, final String trackId) throws RemoteException {
            JavaUtils.log(TAG, "CacheServiceUIManager({0}).onDownloadTrack({1}) - status: {2}, trackId: {3}", CacheServiceUIManager.this.identity, this.identity, JavaUtils.getHexCode(status), trackId);
            TrackEvent trackEvent = new TrackEvent();
            trackEvent.status = status;
            trackEvent.trackId = trackId;
            // Kept for a later observer only when none is registered. The older progress and error
            // events are discarded either way, so the newest track event wins.
            if (CacheServiceUIManager.this.observers.isEmpty()) {
                CacheServiceUIManager.this.pendingTrackEvent = trackEvent;
            }
            CacheServiceUIManager.this.pendingProgressEvent = null;
            CacheServiceUIManager.this.pendingErrorEvent = null;
            MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable(){

                @Override
                public void run() {
                    List list = CacheServiceUIManager.this.observers;
                    int n = list.size();
                    for (int i = 0; i < n; ++i) {
                        ((Observer)list.get(i)).onDownloadTrack(status, trackId);
                    }
                }
            }, null);
        }

        @Override
        public void onErrorTrack(final int status, final String trackId, final CacheExceptionWrapper cacheExceptionWrapper) throws RemoteException {
            JavaUtils.log(TAG, "CacheServiceUIManager({0}).onErrorTrack({1}) - status: {2}, trackId: {3}, exceptionWrapper: {4}", CacheServiceUIManager.this.identity, this.identity, JavaUtils.getHexCode(status), trackId, cacheExceptionWrapper);
            ErrorEvent errorEvent = new ErrorEvent();
            errorEvent.status = status;
            errorEvent.trackId = trackId;
            // The wrapper must be non-null; its title and exception are copied here and read again
            // inside the runnable.
            errorEvent.title = cacheExceptionWrapper.title;
            errorEvent.exception = cacheExceptionWrapper.exception;
            CacheServiceUIManager.this.pendingTrackEvent = null;
            CacheServiceUIManager.this.pendingProgressEvent = null;
            if (CacheServiceUIManager.this.observers.isEmpty()) {
                CacheServiceUIManager.this.pendingErrorEvent = errorEvent;
            }
            MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable(){

                @Override
                public void run() {
                    List list = CacheServiceUIManager.this.observers;
                    int n = list.size();
                    for (int i = 0; i < n; ++i) {
                        ((Observer)list.get(i)).onErrorTrack(status, trackId, cacheExceptionWrapper.title, cacheExceptionWrapper.exception);
                    }
                }
            }, null);
        }

        @Override
        public void onProgressTrack(final int status, final String trackId, final int current, final int max) throws RemoteException {
            JavaUtils.log(TAG, "CacheServiceUIManager({0}).onProgressTrack({1}) - status: {2}, trackId: {3}, cur/max: {4}/{5}", CacheServiceUIManager.this.identity, this.identity, JavaUtils.getHexCode(status), trackId, current, max);
            ProgressEvent progressEvent = new ProgressEvent();
            progressEvent.status = status;
            progressEvent.trackId = trackId;
            progressEvent.current = current;
            progressEvent.max = max;
            CacheServiceUIManager.this.pendingTrackEvent = null;
            // Like the other callbacks, this keeps a pending event only when no observer is
            // registered, after clearing the track slot.
            if (CacheServiceUIManager.this.observers.isEmpty()) {
                CacheServiceUIManager.this.pendingProgressEvent = progressEvent;
            }
            CacheServiceUIManager.this.pendingErrorEvent = null;
            MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable(){

                @Override
                public void run() {
                    List list = CacheServiceUIManager.this.observers;
                    int n = list.size();
                    for (int i = 0; i < n; ++i) {
                        ((Observer)list.get(i)).onProgressTrack(status, trackId, current, max);
                    }
                }
            }, null);
        }

    }

    /**
     * Adds the title and exception that onErrorTrack needs on top of the status and track id.
     */
    static class ErrorEvent
    extends TrackEvent {
        String title;
        Exception exception;

        private ErrorEvent() {
            super();
        }
    }

    /**
     * Adds the current and max progress values for onProgressTrack.
     */
    static class ProgressEvent
    extends TrackEvent {
        int current;
        int max;

        private ProgressEvent() {
            super();
        }
    }

    static class TrackEvent {
        int status;
        String trackId;

        private TrackEvent() {
        }
    }

}
