/*
 * Runs an Android service that keeps the offline user cache. It takes commands from bound clients
 * through CacheBinder, reads and writes cache rows through CacheDatabaseAdapter, and downloads
 * queued tracks one at a time through UserCacheManager. Binder calls are posted to the main
 * handler before they reach the service's methods, and command payloads are first read from a file
 * on the DISK executor. Each command reply passes through a CommandResultListener, whose
 * ExecuteType decides which begin, result, error and end notices reach the command callback
 * registered under the same cookie. Download progress travels apart from replies: queueStateFlags
 * and downloaderStateFlags are OR'd with per-track bits and broadcast to every service callback,
 * and UserCacheCallback.onFinally starts the next queue fetch, so the queue keeps advancing until
 * a fetch returns no rows.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.cache.AbstractCacheManager;
import com.linecorp.linemusic.android.cache.AbstractUserCacheManager;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.cache.DemoCacheManager;
import com.linecorp.linemusic.android.cache.SystemCacheManager;
import com.linecorp.linemusic.android.cache.TempUserCacheManager;
import com.linecorp.linemusic.android.cache.UserCacheManager;
import com.linecorp.linemusic.android.cache.database.CacheDatabaseAdapter;
import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.cache.database.downloadqueue.DownloadQueue;
import com.linecorp.linemusic.android.cache.database.downloadqueue.DownloadQueueDetail;
import com.linecorp.linemusic.android.cache.database.metadata.MetadataAlbum;
import com.linecorp.linemusic.android.cache.database.metadata.MetadataArtist;
import com.linecorp.linemusic.android.cache.database.metadata.MetadataTrack;
import com.linecorp.linemusic.android.cache.database.view.BaseViewUserCacheTrackTypeAlbum;
import com.linecorp.linemusic.android.cache.database.view.ViewDownloadQueue;
import com.linecorp.linemusic.android.cache.database.view.ViewDownloadQueueDetail;
import com.linecorp.linemusic.android.cache.database.view.ViewDownloadQueueFetch;
import com.linecorp.linemusic.android.cache.database.view.ViewTopMyMusic;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCache;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCacheAlbum;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCacheOfState;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCachePlaylist;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCacheTrackTypeArtist;
import com.linecorp.linemusic.android.contents.offline.OfflineDownloadManager;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.internal.ConfigurationLoader;
import com.linecorp.linemusic.android.framework.internal.InterprocessReceiver;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.image.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.EOFException;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One instance serves two kinds of caller: started intents, handled by dispatchCommand(Intent),
 * and bound clients, handled by CacheBinder. Service callbacks get queue and per-track download
 * state broadcasts. Command callbacks get per-transaction replies, matched by the cookie each
 * client gave when it connected.
 */
public class CacheService extends Service {
    /**
     * Also used as the extra key that carries the marker string checked by isValidCommand, so
     * changing this value changes which intents are accepted.
     */
    public static final String TAG = "CacheService";

    /**
     * Built lazily by getComponentName. It is volatile so that a thread reading it outside the
     * lock sees a fully constructed ComponentName.
     */
    private static volatile ComponentName cachedComponentName;

    /**
     * Double-checked locking: the first null test avoids taking the lock once the value exists,
     * and the second test inside the lock stops two threads that both saw null from each building
     * and assigning an instance.
     */
    public static ComponentName getComponentName() {
        if (cachedComponentName == null) {
            synchronized (CacheService.class) {
                if (cachedComponentName == null) {
                    cachedComponentName =
                        new ComponentName(MusicApplication.getContext().getPackageName(), CacheService.class.getName());
                }
            }
        }

        return cachedComponentName;
    }

    /**
     * Sends the end action through startService instead of binding. getServiceIntent sets
     * forceExecute, so onStartCommand runs finishService at once rather than posting it, and the
     * marker extra lets isValidCommand accept it.
     */
    public static void endOfService() {
        JavaUtils.log(TAG, "endOfService()");
        Intent intent = getServiceIntent(Constants.ACTION_END_OF_USERCACHE_SERVICE);
        MusicApplication.getContext().startService(intent);
    }

    /**
     * The flag travels as the "deleteUserCache" extra, which clearCaches reads. System and demo
     * caches are cleared in either case, and the user cache only when the flag is true.
     */
    public static void requestClearCaches(boolean deleteUserCache) {
        JavaUtils.print(TAG, "requestClearCaches() - deleteUserCache: {0}", deleteUserCache);

        Intent intent = getServiceIntent(Constants.ACTION_CLEAR_CACHES);
        intent.putExtra("deleteUserCache", deleteUserCache);
        MusicApplication.getContext().startService(intent);
    }

    /**
     * Every intent this class sends itself is built here, so each one is explicit to this service
     * and carries both the marker that isValidCommand compares and the forceExecute flag that
     * onStartCommand checks.
     */
    private static Intent getServiceIntent(String action) {
        Intent intent = IntentHelper.buildExplicit(getComponentName(), action);
        // isValidCommand reads the same MessageUtils entry back, so an intent without this extra,
        // or with a different string in it, is ignored by dispatchCommand(Intent).
        intent.putExtra(TAG, MessageUtils.get(28));
        // true makes onStartCommand dispatch on the calling thread. Intents without it are posted
        // to the application handler first.
        intent.putExtra("forceExecute", true);

        return intent;
    }

    /* package */ enum ExecuteType {
        /**
         * Chooses which notices a CommandResultListener sends to the command callback. SINGLE
         * sends all four: begin, result, error and end.
         */
        SINGLE,
        /**
         * PRE sends begin and error. Result and end are sent only after a failure, because
         * deliverResult and notifyFinished fall back to sending when failed is set.
         */
        PRE,
        /**
         * SILENT sends errors only, plus result and end once a failure has been recorded.
         */
        SILENT,
        /**
         * POST sends result, error and end but no begin notice.
         */
        POST
    }

    /**
     * Identity hash of this service object, written into every log line so that entries from
     * different service instances can be told apart.
     */
    private final String instanceId;

    /**
     * Binder calls, background command replies and posted intents all run through this handler.
     */
    private final Handler mainHandler;

    /* package */ final CacheDatabaseAdapter databaseAdapter;
    /**
     * Shared singleton. onCreate attaches eventCallback to it and onDestroy detaches it.
     */
    private final UserCacheManager userCacheManager;

    /**
     * Created in onCreate and returned by every onBind. Set to null in onDestroy.
     */
    private CacheBinder binder;

    /**
     * Created on the first register and replaced when a client registers with reconnect set.
     * onDestroy kills it and sets it to null, and each service broadcast returns early while it is
     * null.
     */
    private RemoteCallbackList<ICacheServiceCallback> serviceCallbacks;
    /**
     * Created on the first connect. Replies are matched by the cookie each entry was registered
     * with, so one cookie normally maps to one client.
     */
    private RemoteCallbackList<ICacheCommandCallback> commandCallbacks;

    /**
     * The queue row being downloaded, set in handleQueueDownload just before makeCache. It is
     * cleared by stopCacheDownload and downloadNext. putAlbumCache and putPlaylistCache read it to
     * stop a download whose parent is being rewritten.
     */
    private volatile ViewDownloadQueueFetch currentDownload;
    /**
     * Queue bits 0x100, 0x200, 0x400, 0x800 and 0x1000, set and cleared by requestCacheDownload,
     * stopCacheDownload, downloadNext, handleQueueDownload and UserCacheCallback. Broadcasts OR
     * them with a per-track bit (1, 2, 4, 32 or 0x40) and with downloaderStateFlags into one int.
     */
    private volatile int queueStateFlags;
    /**
     * Downloader bits 0x2000, 0x4000 and 0x8000, kept apart from the queue bits so that stop,
     * request and restart can be tracked while a download is still winding down.
     */
    private volatile int downloaderStateFlags;

    private Pair<String, String[]> trackProgress;
    /**
     * Pair of (album parent id, "4"), set in UserCacheCallback.onTry while an album item
     * downloads. toAlbums parses the "4" as that album's state flag.
     */
    private Pair<String, String> albumProgress;
    /**
     * Pair of (playlist parent id, "4"), the playlist counterpart of albumProgress, read by
     * toPlaylists.
     */
    private Pair<String, String> playlistProgress;

    /**
     * Both flag sets start at zero, so no queue or downloader bit is set until
     * requestCacheDownload or stopCacheDownload first runs. The database adapter belongs to this
     * instance, while the user cache manager is shared.
     */
    public CacheService() {
        instanceId = JavaUtils.getIdentityHashCode(this);
        mainHandler = MusicApplication.getHandler();

        databaseAdapter = new CacheDatabaseAdapter();
        userCacheManager = UserCacheManager.getInstance();

        queueStateFlags = 0;
        downloaderStateFlags = 0;
    }

    /**
     * Turns UserCacheManager events into database state updates. Each handler passes a null cookie
     * and transactionId, so the update uses a plain SimpleOnResultListener and no command callback
     * gets a reply.
     */
    private final AbstractUserCacheManager.OnEventCallback eventCallback = new AbstractUserCacheManager.OnEventCallback() {
        @Override
        public void onBlockedUserCache(String id) {
            // Only the id is filled in because updateUserCacheToBlocked and
            // updateUserCacheToDeleted read nothing but track.id.
            Track track = new Track();
            track.id = id;
            updateUserCacheToBlocked(null, null, track);
        }

        @Override
        public void onDeleteUserCache(String id) {
            Track track = new Track();
            track.id = id;
            updateUserCacheToDeleted(null, null, track);
        }

        @Override
        public void onDeleteAllUserCache() {
            // Marks every user cache row with state 16 and then sends interprocess message 15,
            // through updateAllUserCacheToDeleted.
            updateAllUserCacheToDeleted();
        }

        @Override
        public void onUpdateAlbumNames(String albumId, String artistNames) {
            // Only writes the artist names onto the stored album metadata. Nothing is broadcast.
            updateAlbumNames(albumId, artistNames);
        }

        @Override
        public void onUpdateImage(String albumId, Image image, List<Artist> artistList) {
            // Stores the album image and its artist list in the metadata tables, with no reply to
            // any client.
            updateImage(albumId, image, artistList);
        }
    };

    @Override
    public void onCreate() {
        // Trace markers wrap the body so that startup cost shows up in traces. endTrace has to run
        // on every path out of the method.
        JavaUtils.beginTrace(getClass(), "onCreate");

        JavaUtils.log(TAG, "onCreate({0})", instanceId);
        super.onCreate();

        // Waits for configuration before the binder or the cache manager is used. onStartCommand
        // and onBind make the same call, since any of the three can be the first entry point.
        ConfigurationLoader.tryAwaitLoading(getBaseContext());

        binder = new CacheBinder();

        // From here on, blocked, deleted and metadata events from the cache manager reach
        // eventCallback. onDestroy clears it again so that events stop reaching a destroyed
        // service.
        userCacheManager.setOnEventCallback(eventCallback);

        JavaUtils.endTrace();
    }

    /**
     * Intents from endOfService and requestClearCaches carry forceExecute and are handled on this
     * call. Any other intent, including a null intent on a restart, is posted to the application
     * handler and then handled by dispatchCommand(Intent), which ignores a null action.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        JavaUtils.beginTrace(getClass(), "onStartCommand");

        JavaUtils.print(TAG, "onStartCommand({0}) - intent: {1}, flags: {2}, startId: {3}", instanceId, intent, flags, startId);

        ConfigurationLoader.tryAwaitLoading(getBaseContext());

        if (intent != null && intent.getBooleanExtra("forceExecute", false)) {
            dispatchCommand(intent);
        } else {
            MusicApplication.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    dispatchCommand(intent);
                }
            });
        }

        JavaUtils.endTrace();
        // START_NOT_STICKY stops the system from recreating the service just to redeliver a null
        // intent after it is killed, so work resumes only when a client binds or starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Returns the single binder built in onCreate to every caller. Each client then identifies
     * itself by the cookie it passes to register and connect.
     */
    @Override
    public IBinder onBind(Intent intent) {
        JavaUtils.beginTrace(getClass(), "onBind");

        JavaUtils.log(TAG, "onBind({0}) - intent: {1}", instanceId, intent);

        ConfigurationLoader.tryAwaitLoading(getBaseContext());

        JavaUtils.endTrace();
        return binder;
    }

    @Override
    public void onDestroy() {
        JavaUtils.beginTrace(getClass(), "onDestroy");

        JavaUtils.log(TAG, "onDestroy({0})", instanceId);

        // Stopped first, while serviceCallbacks still exists, so the final download state
        // broadcast from stopCacheDownload reaches registered clients before the lists are killed.
        stopCacheDownload(null, null);

        userCacheManager.setOnEventCallback(null);

        binder = null;

        // kill() unregisters every callback and disables the list. Setting the fields to null
        // afterwards makes every later broadcast return early, and any exception from kill is
        // swallowed so that super.onDestroy still runs.
        if (serviceCallbacks != null) {
            try {
                serviceCallbacks.kill();
            } catch (Exception ignored) {
                JavaUtils.eat(ignored);
            }

            serviceCallbacks = null;
        }

        if (commandCallbacks != null) {
            try {
                commandCallbacks.kill();
            } catch (Exception ignored) {
                JavaUtils.eat(ignored);
            }

            commandCallbacks = null;
        }

        super.onDestroy();

        JavaUtils.endTrace();
    }

    /**
     * Removing the app task ends the service through the same path as the end action: downloads
     * stop, message 13 is sent and the service stops itself.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        JavaUtils.log(TAG, "onTaskRemoved({0}) - rootIntent: {1}", instanceId, rootIntent);
        super.onTaskRemoved(rootIntent);

        finishService();
    }

    /**
     * Handles started intents, not binder commands. Only the end and clear actions are known, each
     * passes through isValidCommand, and any other action or a null intent does nothing.
     */
    protected void dispatchCommand(Intent intent) {
        String action = intent == null ? null : intent.getAction();

        if (action != null) {
            if (Constants.ACTION_END_OF_USERCACHE_SERVICE.equals(action)) {
                if (isValidCommand(intent)) {
                    finishService();
                }
            } else if (Constants.ACTION_CLEAR_CACHES.equals(action)) {
                if (isValidCommand(intent)) {
                    clearCaches(intent);
                }
            }
        }
    }

    /**
     * Compares the marker extra with the same MessageUtils entry that getServiceIntent wrote, so
     * only intents built by this class's helpers pass.
     */
    private boolean isValidCommand(Intent intent) {
        String message = intent.getStringExtra(TAG);
        return MessageUtils.get(28).equals(message);
    }

    /**
     * The download is stopped before stopSelf so that its row is marked canceled and its state is
     * broadcast while the service is still alive.
     */
    private void finishService() {
        stopCacheDownload(null, null);
        InterprocessReceiver.send(13);

        stopSelf();
    }

    /**
     * System and demo caches are always cleared. The user cache is cleared only when the
     * deleteUserCache extra is true, and a missing extra counts as false.
     */
    private void clearCaches(Intent intent) {
        SystemCacheManager.getInstance().asyncDeleteCacheAll(null);
        DemoCacheManager.getInstance().asyncDeleteCacheAll(null);

        if (intent != null && intent.getBooleanExtra("deleteUserCache", false)) {
            userCacheManager.asyncDeleteCacheAll(null);
        }
    }

    /**
     * Runs on the main thread, posted by the binder. With reconnect set, the whole old list is
     * thrown away and only the new callback stays registered. The current download state is then
     * requested so that a newly registered client gets a state broadcast without waiting for the
     * next download event.
     */
    protected synchronized void register(String cookie, ICacheServiceCallback callback, boolean reconnect) {
        JavaUtils.log(TAG, "register({0}) - cookie: {1}, callback: {2}, cleanup: {3}",
            instanceId, cookie, callback, reconnect);

        // The field is cleared before draining, so the next block always builds a fresh list for
        // this registration.
        if (reconnect && serviceCallbacks != null) {
            RemoteCallbackList<ICacheServiceCallback> callbacks = serviceCallbacks;
            serviceCallbacks = null;

            int i = 0;
            int count = callbacks.beginBroadcast();
            for (; i < count; i++) {
                // Each old entry goes through the onCallbackDied hook with its cookie while the
                // broadcast is open. kill() then drops every entry at once.
                callbacks.onCallbackDied(callbacks.getBroadcastItem(i), callbacks.getBroadcastCookie(i));
            }
            callbacks.finishBroadcast();
            callbacks.kill();
        }

        // Created lazily on the first register and after a reconnect drain. Broadcasts before that
        // return early.
        if (serviceCallbacks == null) {
            serviceCallbacks = new RemoteCallbackList<ICacheServiceCallback>();
        }

        try {
            serviceCallbacks.register(callback, cookie);

            // requestDownloadState broadcasts to every registered service callback, not just the
            // new one. An exception from register or the query is swallowed.
            requestDownloadState();
        } catch (Exception ignored) {
            JavaUtils.eat(ignored);
        }
    }

    /**
     * Removes only the first entry whose cookie matches and then stops looking. An unknown cookie
     * leaves the list unchanged, and a list that was never created makes this return at once.
     */
    protected synchronized void unregister(String cookie) {
        JavaUtils.log(TAG, "unregister({0}) - cookie: {1}", instanceId, cookie);

        RemoteCallbackList<ICacheServiceCallback> callbacks = serviceCallbacks;
        if (callbacks == null) {
            return;
        }

        try {
            ICacheServiceCallback callback;

            int i = 0;
            int count = callbacks.beginBroadcast();

            for (; i < count; i++) {
                // The binder drops empty cookies before posting, so cookie is non-null here.
                if (cookie.equals(callbacks.getBroadcastCookie(i))) {
                    callback = callbacks.getBroadcastItem(i);

                    JavaUtils.log(TAG, "unregister({0}) - unregister callback: {1}", instanceId, callback);
                    callbacks.unregister(callback);
                    break;
                }
            }

            callbacks.finishBroadcast();
        } catch (Exception ignored) {
            JavaUtils.eat(ignored);
        }
    }

    /**
     * Derives one flag for the whole queue from the fetch rows and broadcasts it to every service
     * callback.
     */
    protected void requestDownloadState() {
        JavaUtils.log(TAG, "requestDownloadState({0})", instanceId);

        databaseAdapter.selectDownloadQueueFetch(false, new SimpleOnResultListener<List<ViewDownloadQueueFetch>>() {
            @Override
            public void onResult(DataParam param, @Nullable List<ViewDownloadQueueFetch> result) {
                super.onResult(param, result);

                int flag;

                // A null result gives 1024, an empty list gives 256, and otherwise the flag is the
                // OR of every row's state. For example, rows with states 4 and 1 give 5. A failed
                // query broadcasts 0.
                if (result == null) {
                    flag = 1024;
                } else {
                    int size = result.size();

                    if (size == 0) {
                        flag = 256;
                    } else {
                        flag = 0;

                        for (int i = 0; i < size; i++) {
                            flag |= result.get(i).state;
                        }
                    }
                }

                broadcastDownloadState(flag);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);

                broadcastDownloadState(0);
            }
        });
    }

    /**
     * Sends one combined state flag and the lowest version found among the user cache rows.
     */
    protected void requestUserCacheState() {
        JavaUtils.log(TAG, "requestUserCacheState({0})", instanceId);

        databaseAdapter.selectUserCacheOfState(new SimpleOnResultListener<List<ViewUserCacheOfState>>() {
            @Override
            public void onResult(DataParam param, @Nullable List<ViewUserCacheOfState> result) {
                super.onResult(param, result);

                // The flag starts at 0 and the version at 2, so no rows, or a null result,
                // broadcasts (0, 2).
                int flag = 0;
                int version = 2;

                if (result != null) {
                    int size = result.size();

                    if (size != 0) {
                        for (int i = 0; i < size; i++) {
                            ViewUserCacheOfState state = result.get(i);

                            flag |= state.state;
                            // Keeps the smaller version. For example, rows with versions 2, 1 and
                            // 2 give 1, and rows with states 1 and 4 give flag 5.
                            version = version > state.version ? state.version : version;
                        }
                    }
                }

                broadcastUserCacheState(flag, version);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);

                // -2 in both fields marks a failed query, which no successful result can produce,
                // since the version only falls from 2 to values taken from the rows.
                broadcastUserCacheState(-2, -2);
            }
        });
    }

    /**
     * Every broadcast helper opens a broadcast, calls each callback in turn and closes it in
     * finally, because RemoteCallbackList needs each beginBroadcast matched by finishBroadcast
     * before the next broadcast can begin. An exception from one callback ends the loop for the
     * rest.
     */
    private synchronized void broadcastUserCacheState(int flag, int version) {
        if (serviceCallbacks == null) {
            return;
        }

        RemoteCallbackList<ICacheServiceCallback> callbacks = serviceCallbacks;
        try {
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                callbacks.getBroadcastItem(i).onUserCacheState(flag, version);
            }
        } catch (Exception ignored) {
            JavaUtils.eat(ignored);
        } finally {

            try {
                callbacks.finishBroadcast();
            } catch (Exception ignored) {
                JavaUtils.eat(ignored);
            }

        }
    }

    /**
     * The flag usually combines queue bits, downloader bits and a per-track bit such as 1, 4 or
     * 0x40, as built by its callers. The log text in the catch block names the command callback
     * path.
     */
    private synchronized void broadcastDownloadState(int flag) {
        if (serviceCallbacks == null) {
            return;
        }

        RemoteCallbackList<ICacheServiceCallback> callbacks = serviceCallbacks;

        try {
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                callbacks.getBroadcastItem(i).onDownloadState(flag);
            }
        } catch (Exception ignored) {
            JavaUtils.log(TAG, "broadcastCommandCallback() - catch exception. status: {0}", flag);
            JavaUtils.eat(ignored);
        } finally {

            try {
                callbacks.finishBroadcast();
            } catch (Exception ignored) {
                JavaUtils.eat(ignored);
            }

        }
    }

    /**
     * primary is the row's user cache primary key for queue downloads and -1 for temporary
     * downloads from TrackCallback, which also send an empty relatedId and "track" as the type.
     */
    private synchronized void broadcastDownloadTrack(int downloadState, int primary, String id, String relatedId, String type) {
        if (serviceCallbacks == null) {
            return;
        }

        RemoteCallbackList<ICacheServiceCallback> callbacks = serviceCallbacks;

        try {
            int count = callbacks.beginBroadcast();

            for (int i = 0; i < count; i++) {
                callbacks.getBroadcastItem(i).onDownloadTrack(downloadState, primary, id, relatedId, type);
            }
        } catch (Exception ignored) {
            JavaUtils.log(TAG, "broadcastServiceDownloadCallback() - catch exception. status: {0}, userCachePrimaryKey: {1}", downloadState, primary);
            JavaUtils.eat(ignored);
        } finally {

            try {
                callbacks.finishBroadcast();
            } catch (Exception ignored) {
                JavaUtils.eat(ignored);
            }

        }
    }

    /**
     * Progress is sent as a new two-element array {current, total} for each callback.
     */
    private synchronized void broadcastProgressTrack(int downloadState, int primary, String id, String relatedId, String type, int current, int total) {
        if (serviceCallbacks == null) {
            return;
        }

        RemoteCallbackList<ICacheServiceCallback> callbacks = serviceCallbacks;

        try {
            int count = callbacks.beginBroadcast();

            for (int i = 0; i < count; i++) {
                callbacks.getBroadcastItem(i).onProgressTrack(downloadState, primary, id, relatedId, type, new int[] {current, total});
            }
        } catch (Exception ignored) {
            JavaUtils.log(TAG, "broadcastServiceProgressTrackCallback() - catch exception. status: {0}, userCachePrimaryKey: {1}", downloadState, primary);
            JavaUtils.eat(ignored);
        } finally {

            try {
                callbacks.finishBroadcast();
            } catch (Exception ignored) {
                JavaUtils.eat(ignored);
            }

        }
    }

    /**
     * The exception travels inside a CacheServiceExceptionWrapper together with the item's title,
     * so that a client can name the failed track.
     */
    private synchronized void broadcastErrorTrack(int downloadState, int primary, String id, String relatedId, String type, Exception e, String title) {
        if (serviceCallbacks == null) {
            return;
        }

        RemoteCallbackList<ICacheServiceCallback> callbacks = serviceCallbacks;

        try {
            int count = callbacks.beginBroadcast();

            for (int i = 0; i < count; i++) {
                callbacks.getBroadcastItem(i).onErrorTrack(downloadState, primary, id, relatedId, type, new CacheServiceExceptionWrapper(e, title));
            }
        } catch (Exception ignored) {
            JavaUtils.log(TAG, "broadcastServiceErrorCallback() - catch exception. status: {0}, userCachePrimaryKey: {1}", downloadState, primary);
            JavaUtils.eat(ignored);
        } finally {

            try {
                callbacks.finishBroadcast();
            } catch (Exception ignored) {
                JavaUtils.eat(ignored);
            }

        }
    }

    /**
     * Registers a command callback under its cookie. Unlike register, a second connect with a
     * cookie that is already present keeps the existing callback and ignores the new one. With
     * reconnect set, the old list is drained and killed first, so the new callback is always
     * registered.
     */
    protected synchronized void connect(String cookie, ICacheCommandCallback callback, boolean reconnect) {
        JavaUtils.log(TAG, "connect({0}) - cookie: {1}, callback: {2}, cleanup: {3}",
            instanceId, cookie, callback, reconnect);

        if (reconnect && commandCallbacks != null) {
            RemoteCallbackList<ICacheCommandCallback> callbacks = commandCallbacks;
            commandCallbacks = null;

            int i = 0;
            int count = callbacks.beginBroadcast();
            for (; i < count; i++) {
                callbacks.onCallbackDied(callbacks.getBroadcastItem(i), callbacks.getBroadcastCookie(i));
            }
            callbacks.finishBroadcast();
            callbacks.kill();
        }

        if (commandCallbacks == null) {
            commandCallbacks = new RemoteCallbackList<ICacheCommandCallback>();
        }

        // Called while this method already holds the service lock. Java monitors are reentrant, so
        // the nested synchronized call does not block.
        ICacheCommandCallback commandCallback = findCommandCallback(cookie);
        if (commandCallback == null) {
            try {
                commandCallbacks.register(callback, cookie);
            } catch (Exception ignored) {
                JavaUtils.eat(ignored);
            }
        } else {
            JavaUtils.log(TAG, "connect({0}) - already connect", instanceId);
        }
    }

    /**
     * Returns the first callback registered under the cookie, or null when there is none or the
     * list has not been created yet. The broadcast is closed in finally even when a lookup throws.
     */
    private synchronized ICacheCommandCallback findCommandCallback(String cookie) {
        ICacheCommandCallback callback = null;

        RemoteCallbackList<ICacheCommandCallback> callbacks = commandCallbacks;
        if (callbacks != null) {
            try {
                int i = 0;
                int count = callbacks.beginBroadcast();

                for (; i < count; i++) {
                    if (cookie.equals(callbacks.getBroadcastCookie(i))) {
                        callback = callbacks.getBroadcastItem(i);
                        break;
                    }
                }
            } catch (Exception ignored) {
                JavaUtils.eat(ignored);
            } finally {

                try {
                    callbacks.finishBroadcast();
                } catch (Exception ignored) {
                    JavaUtils.eat(ignored);
                }

            }
        }

        return callback;
    }

    /**
     * Runs on the main thread after CacheBinder has loaded the command from its file. Codes 1 to 4
     * control downloads, 10 to 22 read or count rows, 100 to 102 store new cache entries, 200 to
     * 210 update or delete rows, 300 to 302 check single items, and 400 to 404 change row states.
     * An unknown code does nothing, so the client gets no notice at all.
     */
    protected void dispatchCommand(String cookie, String transactionId, CacheCommand cacheCommand) {
        JavaUtils.log(TAG, "dispatchCommand({0}) - transactionId: {1}, cacheCommand: {2}", instanceId, transactionId, cacheCommand);

        // The command's state filter, passed to the read commands that filter rows and to toAlbums
        // and toPlaylists.
        int flag = cacheCommand.stateFlags;

        switch (cacheCommand.command) {
            case 1:
                requestCacheDownload(cookie, transactionId, ExecuteType.SINGLE);
                break;
            case 2:
                stopCacheDownload(cookie, transactionId);
                break;
            case 3:
                // Temporary download without a transaction: progress reaches clients only through
                // service callbacks, so no command reply is sent.
                handleTrackDownload(cacheCommand.track, cacheCommand.isRingBackTone);
                break;
            case 4:
                cancelTempDownload();
                break;
            case 10:
                // Album takes precedence over artist, and the unfiltered track query runs only
                // when neither is set. Codes 15, 17, 203 and 205 do nothing when neither album nor
                // playlist is set.
                if (cacheCommand.album != null) {
                    selectTracksByAlbum(cookie, transactionId, flag, cacheCommand.album, ExecuteType.SINGLE);
                } else if (cacheCommand.artist != null) {
                    selectTracksByArtist(cookie, transactionId, flag, cacheCommand.artist, ExecuteType.SINGLE);
                } else {
                    selectTracks(cookie, transactionId, flag, ExecuteType.SINGLE);
                }
                break;
            case 11:
                selectTrackTypeAlbum(cookie, transactionId);
                break;
            case 12:
                selectTrackTypeArtist(cookie, transactionId);
                break;
            case 13:
                selectAlbum(cookie, transactionId, flag, ExecuteType.SINGLE);
                break;
            case 14:
                selectPlaylist(cookie, transactionId, flag, ExecuteType.SINGLE);
                break;
            case 15:
                if (cacheCommand.album != null) {
                    selectDetailTracksByAlbum(cookie, transactionId, flag, cacheCommand.album, ExecuteType.SINGLE);
                } else if (cacheCommand.playlist != null) {
                    selectDetailTracksByPlaylist(cookie, transactionId, flag, cacheCommand.playlist, ExecuteType.SINGLE);
                }
                break;
            case 16:
                selectDownloadQueue(cookie, transactionId, ExecuteType.SINGLE);
                break;
            case 17:
                if (cacheCommand.album != null) {
                    selectDownloadQueueDetailOfAlbum(cookie, transactionId, cacheCommand.album, ExecuteType.SINGLE);
                } else if (cacheCommand.playlist != null) {
                    selectDownloadQueueDetailOfPlaylist(cookie, transactionId, cacheCommand.playlist, ExecuteType.SINGLE);
                }
                break;
            case 18:
                // Codes 18 and 19 share one query, which differs only in the loadMixed flag passed
                // to the adapter.
                selectTopMyMusic(cookie, transactionId, true);
                break;
            case 19:
                selectTopMyMusic(cookie, transactionId, false);
                break;
            case 20:
                countUserCacheTrack(cookie, transactionId);
                break;
            case 21:
                countUserCacheAlbum(cookie, transactionId);
                break;
            case 22:
                countUserCachePlaylist(cookie, transactionId);
                break;
            case 100:
                putTrackCache(cookie, transactionId, cacheCommand.trackList, cacheCommand.requestCacheDownload);
                break;
            case 101:
                putAlbumCache(cookie, transactionId, cacheCommand.album, cacheCommand.trackList, cacheCommand.requestCacheDownload);
                break;
            case 102:
                putPlaylistCache(cookie, transactionId, cacheCommand.playlist, cacheCommand.trackList, cacheCommand.requestCacheDownload);
                break;
            case 200:
                if (cacheCommand.album != null) {
                    updateAlbumTrackList(cookie, transactionId, cacheCommand.album, cacheCommand.trackList, cacheCommand.deleteTrackList);
                } else if (cacheCommand.artist != null) {
                    updateArtistTrackList(cookie, transactionId, cacheCommand.artist, cacheCommand.trackList, cacheCommand.deleteTrackList);
                } else {
                    updateTrackList(cookie, transactionId, cacheCommand.trackList, cacheCommand.deleteTrackList);
                }
                break;
            case 201:
                updateAlbumList(cookie, transactionId, cacheCommand.albumList, cacheCommand.deleteAlbumList);
                break;
            case 202:
                updatePlaylistList(cookie, transactionId, cacheCommand.playlistList, cacheCommand.deletePlaylistList);
                break;
            case 203:
                if (cacheCommand.album != null) {
                    updateDetailAlbumTrackList(cookie, transactionId, cacheCommand.album, cacheCommand.trackList, cacheCommand.deleteTrackList);
                } else if (cacheCommand.playlist != null) {
                    updateDetailPlaylistTrackList(cookie, transactionId, cacheCommand.playlist, cacheCommand.trackList, cacheCommand.deleteTrackList);
                }
                break;
            case 204:
                updateDownloadQueue(cookie, transactionId, cacheCommand.queueItemIdList, cacheCommand.deleteQueueItemIdList);
                break;
            case 205:
                if (cacheCommand.album != null) {
                    updateDownloadQueueDetailOfAlbum(cookie, transactionId, cacheCommand.album, cacheCommand.trackList, cacheCommand.deleteTrackList);
                } else if (cacheCommand.playlist != null) {
                    updateDownloadQueueDetailOfPlaylist(cookie, transactionId, cacheCommand.playlist, cacheCommand.trackList, cacheCommand.deleteTrackList);
                }
                break;
            case 210:
                deleteTrackList(cookie, transactionId, cacheCommand.deleteTrackList);
                break;
            case 300:
                checkUserCacheTrack(cookie, transactionId, cacheCommand.track);
                break;
            case 301:
                checkUserCacheAlbum(cookie, transactionId, cacheCommand.album);
                break;
            case 302:
                checkUserCachePlaylist(cookie, transactionId, cacheCommand.playlist);
                break;
            case 400:
                updateUserCacheToBlocked(cookie, transactionId, cacheCommand.track);
                break;
            case 401:
                updateUserCacheToDeleted(cookie, transactionId, cacheCommand.track);
                break;
            case 402:
                recoveryDeleted(cookie, transactionId);
                break;
            case 404:
                updateLegacyMetadata(cookie, transactionId);
                break;
        }
    }

    /**
     * Puts the queue into the requested state and starts the fetch chain. For example, queue flags
     * 0x1900 become 0x200: 0x200 is set and 0x100, 0x800 and 0x1000 are cleared.
     */
    private void requestCacheDownload(String cookie, String transactionId, ExecuteType executeType) {
        JavaUtils.log(TAG, "requestCacheDownload({0}) - transactionId: {1}, executeType: {2}",
            instanceId, transactionId, executeType);

        queueStateFlags |= 0x200;
        queueStateFlags &= ~0x100;
        queueStateFlags &= ~0x400;
        queueStateFlags &= ~0x800;
        queueStateFlags &= ~0x1000;

        // downloader flags: 0x2000 request, 0x4000 stop, 0x8000 restart
        if (CacheState.isDownloaderStop(downloaderStateFlags)) {
            downloaderStateFlags |= 0x8000;
        } else {
            downloaderStateFlags |= 0x2000;
        }
        downloaderStateFlags &= ~0x4000;

        // Passing null cookie or transactionId here, as the internal callers do, makes
        // requestDownload use a plain listener with no client replies.
        requestDownload(cookie, transactionId, executeType);
    }

    /**
     * Marks the queue and the downloader as stopped and cancels whatever is downloading, then
     * reports the outcome through a listener that it drives by hand. With a SINGLE command
     * listener the client gets begin, then result or error, then end. onDestroy, finishService and
     * the put methods call it with null cookie and transactionId, so only the final state
     * broadcast goes out.
     */
    private void stopCacheDownload(String cookie, String transactionId) {
        JavaUtils.log(TAG, "stopCacheDownload({0}) - transactionId: {1}", instanceId, transactionId);

        queueStateFlags &= ~0x200;
        queueStateFlags |= 0x800;

        // Read before the stop bit is set below, so that the check reflects the state before this
        // call.
        boolean wasStop = CacheState.isDownloaderStop(downloaderStateFlags);

        downloaderStateFlags &= ~0x2000;
        downloaderStateFlags |= 0x4000;

        DataProvider.OnResultListener<Void> resultListener;

        // A null cookie or transactionId means an internal caller, so no command reply is needed.
        if (cookie == null || transactionId == null) {
            resultListener = new SimpleOnResultListener<>();
        } else {
            resultListener = new CommandResultListener<Void>(cookie, transactionId, ExecuteType.SINGLE) {
            };
        }

        // No DataProvider drives this listener, so onTry, onResult or onFail and onFinally are
        // called here in the order the adapter would use.
        resultListener.onTry(null);

        // Nothing to cancel when the downloader was already stopped or the manager has no download
        // running. An EOFException then reports the stop as failed, which still leads to an end
        // notice for a command caller.
        if (wasStop || !userCacheManager.isOnGoing()) {
            resultListener.onFail(null, new EOFException());
        } else {
            // The active row is closed in the database with an AccessCancelException, chosen by
            // the row's type. Album and playlist rows put "trackId/parentId" in the exception
            // message.
            if (currentDownload != null) {
                ViewDownloadQueueFetch download = this.currentDownload;
                String type = download.type;

                if (DatabaseObjectHelper.isTrack(type)) {
                    databaseAdapter.completeTrackDownload(download.trackId,
                        new AccessCancelException(download.trackId), new SimpleOnResultListener<Void>());
                } else if (DatabaseObjectHelper.isAlbum(type)) {
                    databaseAdapter.completeAlbumTrackDownload(download.userCachePrimaryKey, download.trackId, download.parentId,
                        new AccessCancelException(download.trackId + "/" + download.parentId), new SimpleOnResultListener<Void>());
                } else if (DatabaseObjectHelper.isPlaylist(type)) {
                    databaseAdapter.completePlaylistTrackDownload(download.userCachePrimaryKey, download.trackId, download.parentId,
                        new AccessCancelException(download.trackId + "/" + download.parentId), new SimpleOnResultListener<Void>());
                }
            }

            currentDownload = null;

            // The row is cleared before the cancel, so code that reads currentDownload afterwards
            // finds no active download.
            userCacheManager.cancelLastDownloadCache();
            resultListener.onResult(null, null);
        }

        resultListener.onFinally(null);
        // 0x40 is the per-track bit used with a stop, OR'd with the queue bits (0x800 now set) and
        // the downloader bits (0x4000 now set).
        broadcastDownloadState(queueStateFlags | 0x40 | downloaderStateFlags);
    }

    /**
     * Fetches the next queue row and either hands it to handleQueueDownload or, when none is left,
     * finishes the queue in downloadNext. Only the first row returned is used. The command form
     * returns a null wrapper, so a SINGLE caller gets a null result followed by an end notice.
     * executeType is read only in the command form.
     */
    private void requestDownload(String cookie, String transactionId, ExecuteType executeType) {
        JavaUtils.log(TAG, "requestDownload({0}) - transactionId: {1}, executeType: {2}",
            instanceId, transactionId, executeType);

        SimpleOnResultListener<List<ViewDownloadQueueFetch>> resultListener;

        if (cookie == null || transactionId == null) {
            resultListener = new SimpleOnResultListener<List<ViewDownloadQueueFetch>>() {
                @Override
                public void onResult(DataParam param, List<ViewDownloadQueueFetch> result) {
                    super.onResult(param, result);

                    if (result == null || result.isEmpty()) {
                        downloadNext();
                    } else {
                        handleQueueDownload(result.get(0));
                    }
                }
            };
        } else {
            resultListener = new CommandResultListener<List<ViewDownloadQueueFetch>>(cookie, transactionId, executeType) {
                @Override
                protected CacheServiceFileWrapper createWrapper(List<ViewDownloadQueueFetch> result) throws Exception {
                    if (result == null || result.isEmpty()) {
                        downloadNext();
                    } else {
                        handleQueueDownload(result.get(0));
                    }
                    return null;
                }
            };
        }

        // requestDownloadState runs the same query with false, which is how the two are told
        // apart.
        databaseAdapter.selectDownloadQueueFetch(true, resultListener);
    }

    /* package */ final void downloadNext() {
        // Runs when the fetch returns no rows. The queue flags move to 0x100 and 0x1000, the
        // requested and stopped bits are cleared, and both downloader request and stop are
        // cleared. The restart bit 0x8000 is left as it is.
        queueStateFlags |= 0x100;
        queueStateFlags |= 0x1000;

        queueStateFlags &= ~0x200;
        queueStateFlags &= ~0x800;

        downloaderStateFlags &= ~0x2000;
        downloaderStateFlags &= ~0x4000;

        // The last row downloaded is announced once more with bit 1 before currentDownload is
        // cleared, so that clients showing that row can mark it finished.
        if (currentDownload != null) {
            ViewDownloadQueueFetch queueFetch = this.currentDownload;
            broadcastDownloadTrack(queueStateFlags | 1 | downloaderStateFlags,
                queueFetch.primaryKey,
                queueFetch.trackId,
                queueFetch.parentId,
                queueFetch.type);

            currentDownload = null;
        }

        broadcastDownloadState(queueStateFlags | 1 | downloaderStateFlags);
    }

    /**
     * Starts one queue row when nothing blocks it. The checks run in order: a download in
     * progress, the downloader state, then the offline-download setting. Each check that stops the
     * start also decides whether a state broadcast is sent.
     */
    private void handleQueueDownload(ViewDownloadQueueFetch item) {
        JavaUtils.log(TAG, "handleDownload({0}) - item: {1}, queueStateFlags: {2}, downloaderStateFlags: {3}",
            instanceId, item, JavaUtils.getHexCode(queueStateFlags), JavaUtils.getHexCode(downloaderStateFlags));

        // No broadcast is sent here. The running download's UserCacheCallback.onFinally asks for
        // the next row when it finishes as downloaded.
        if (userCacheManager.isOnGoing()) {
            JavaUtils.log(TAG, "handleStartDownload({0}) - is ongoing. skip.", instanceId);
            return;
        }

        // The chain ends here until a new requestCacheDownload. The request and stop bits are
        // cleared, and a 0x40 broadcast reports the queue as stopped.
        if (!CacheState.isDownloaderRequest(downloaderStateFlags) ||
            CacheState.isDownloaderStop(downloaderStateFlags)) {
            JavaUtils.log(TAG, "handleStartDownload({0}) - downloader is stoped. skip.", instanceId);

            downloaderStateFlags &= ~0x2000;
            downloaderStateFlags &= ~0x4000;

            broadcastDownloadState(queueStateFlags | 0x40 | downloaderStateFlags);
            return;
        }

        // When offline downloads are not allowed, 0x400 replaces 0x200 and no download starts, so
        // the queue stays as it is until the next request.
        if (!SettingsManager.canDownloadOffline()) {
            queueStateFlags &= ~0x200;
            queueStateFlags |= 0x400;

            broadcastDownloadState(queueStateFlags | 0x40 | downloaderStateFlags);
        } else {
            broadcastDownloadState(queueStateFlags | 4 | downloaderStateFlags);

            // currentDownload is set before makeCache so that stopCacheDownload and
            // putAlbumCache/putPlaylistCache can find the active row while the download runs.
            this.currentDownload = item;

            // Pending downloads in the system and demo caches are cancelled, so that the user
            // cache download this starts is the one left running.
            SystemCacheManager.getInstance().cancelLastDownloadCache();
            DemoCacheManager.getInstance().cancelLastDownloadCache();

            // The inner SimpleOnResultListener takes the database replies from tryXxxDownload and
            // completeXxxDownload, so their outcome is not sent to any client. All feedback comes
            // from UserCacheCallback's own broadcasts.
            userCacheManager.makeCache(item.trackId, null, null, null, new UserCacheCallback(item, new SimpleOnResultListener<List>()));
        }
    }

    /**
     * Downloads one track into the temporary cache manager, outside the user cache queue, so no
     * queue rows or queue flags change. The ring-back tone flag is set on the shared manager
     * before each makeCache call.
     */
    private void handleTrackDownload(Track track, boolean isRingbackTone) {
        JavaUtils.log(TAG, "handleDownload({0}) - item: {1}", instanceId, track);

        String id = track.id;
        TempUserCacheManager tempUserCacheManager = TempUserCacheManager.getInstance();

        tempUserCacheManager.setRingBackTone(isRingbackTone);
        tempUserCacheManager.makeCache(id, null, null, null, new TrackCallback(track));
    }

    /**
     * Broadcasts 64 on its own, without queue or downloader bits, before the temporary download is
     * cancelled.
     */
    private void cancelTempDownload() {
        broadcastDownloadState(64);

        TempUserCacheManager.getInstance().cancelLastDownloadCache();
    }

    /**
     * Turning rows into tracks runs on the DISK executor because shouldLoadInBackground returns
     * true, and the reply is posted back to the main handler.
     */
    private void selectTracksByAlbum(String cookie, String transactionId, int stateFlags, Album album, ExecuteType executeType) {
        JavaUtils.log(TAG, "selectTrack({0}) - transactionId: {1}, stateFlags: {2}, album: {3}, executeType: {4}",
            instanceId, transactionId, JavaUtils.getHexCode(stateFlags), album, executeType);

        databaseAdapter.selectUserCacheTrack(stateFlags, album, new CommandResultListener<List<ViewUserCache>>(cookie, transactionId, executeType) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewUserCache> result) throws Exception {
                return CacheServiceFileWrapper.create(toTracks(result));
            }
        });
    }

    private void selectTracksByArtist(String cookie, String transactionId, int stateFlags, Artist artist, ExecuteType executeType) {
        JavaUtils.log(TAG, "selectTrack({0}) - transactionId: {1}, stateFlags: {2}, artist: {3}, executeType: {4}",
            instanceId, transactionId, JavaUtils.getHexCode(stateFlags), artist, executeType);

        databaseAdapter.selectUserCacheTrack(stateFlags, artist, new CommandResultListener<List<ViewUserCache>>(cookie, transactionId, executeType) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewUserCache> result) throws Exception {
                return CacheServiceFileWrapper.create(toTracks(result));
            }
        });
    }

    private void selectTracks(String cookie, String transactionId, int stateFlags, ExecuteType executeType) {
        JavaUtils.log(TAG, "selectTrack({0}) - transactionId: {1}, stateFlags: {2}, executeType: {3}",
            instanceId, transactionId, JavaUtils.getHexCode(stateFlags), executeType);

        databaseAdapter.selectUserCacheTrack(stateFlags, new CommandResultListener<List<ViewUserCache>>(cookie, transactionId, executeType) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewUserCache> result) throws Exception {
                return CacheServiceFileWrapper.create(toTracks(result));
            }
        });
    }

    /**
     * Builds one Track per row, with its album and artist names, and fills in progress only for
     * the track that trackProgress names. For example, trackProgress ("t1", {"30", "100"}) gives
     * row t1 current 30 and max 100, while every other row keeps its defaults. The pair is read
     * once, so a concurrent onProgress does not change it partway through the loop.
     */
    private List<Track> toTracks(List<ViewUserCache> viewUserCaches) {
        Pair<String, String[]> progress = this.trackProgress;

        List<Track> trackList = new ArrayList<Track>();

        int i = 0;
        int size = viewUserCaches.size();
        ViewUserCache item;

        for (; i < size; i++) {
            item = viewUserCaches.get(i);
            Track track = new Track();
            track.id = item.trackId;
            track.title = item.trackTitle;
            track.setPrimaryKey(item.primaryKey);
            track.setUserCachePrimaryKey(item.primaryKey);

            if (progress != null && progress.first.equals(item.trackId)) {
                String[] progresses = progress.second;
                track.setProgressCurrent(Integer.parseInt(progresses[0]));
                track.setProgressMax(Integer.parseInt(progresses[1]));
            }

            track.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(item.state));

            Album album = new Album();
            album.id = item.albumId;
            album.title = item.albumTitle;
            album.image = DatabaseObjectHelper.instantiateImage(item.albumImageJson);

            track.album = album;
            // Artist ids and names come as separate columns, and parseName builds the artist list
            // from both.
            track.artistList = DatabaseObjectHelper.parseName(item.artistIds, item.artistNames);

            trackList.add(track);
        }

        return trackList;
    }

    /**
     * Passes state 0 to toAlbums, so no row is filtered and each album keeps the count from its
     * row.
     */
    private void selectTrackTypeAlbum(String cookie, String transactionId) {
        JavaUtils.log(TAG, "selectTrackTypeAlbum({0}) - transactionId: {1}", instanceId, transactionId);

        databaseAdapter.selectUserCacheTrackTypeAlbum(new CommandResultListener<List<? extends BaseViewUserCacheTrackTypeAlbum>>(cookie, transactionId, ExecuteType.SINGLE) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<? extends BaseViewUserCacheTrackTypeAlbum> result) throws Exception {
                return CacheServiceFileWrapper.create(toAlbums(result, 0));
            }
        });
    }

    private void selectTrackTypeArtist(String cookie, String transactionId) {
        JavaUtils.log(TAG, "selectTrackTypeArtist({0}) - transactionId: {1}", instanceId, transactionId);

        databaseAdapter.selectUserCacheTrackTypeArtist(new CommandResultListener<List<ViewUserCacheTrackTypeArtist>>(cookie, transactionId, ExecuteType.SINGLE) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewUserCacheTrackTypeArtist> result) throws Exception {
                return CacheServiceFileWrapper.create(toArtists(result));
            }
        });
    }

    /**
     * stateFlags filters the query and is also passed to toAlbums, which recounts each album's
     * tracks in that state and drops albums with none.
     */
    private void selectAlbum(String cookie, String transactionId, final int stateFlags, ExecuteType executeType) {
        JavaUtils.log(TAG, "selectAlbum({0}) - transactionId: {1}, executeType: {2}",
            instanceId, transactionId, executeType);

        databaseAdapter.selectUserCacheAlbum(stateFlags, new CommandResultListener<List<ViewUserCacheAlbum>>(cookie, transactionId, executeType) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewUserCacheAlbum> result) throws Exception {
                return CacheServiceFileWrapper.create(toAlbums(result, stateFlags));
            }
        });
    }

    /**
     * The same state filter applies twice, once in the query and once in toPlaylists, which
     * recounts and drops playlists with no tracks in that state.
     */
    private void selectPlaylist(String cookie, String transactionId, final int stateFlags, ExecuteType executeType) {
        JavaUtils.log(TAG, "selectPlaylist({0}) - transactionId: {1}, executeType: {2}",
            instanceId, transactionId, executeType);

        databaseAdapter.selectUserCachePlaylist(stateFlags, new CommandResultListener<List<ViewUserCachePlaylist>>(cookie, transactionId, executeType) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewUserCachePlaylist> result) throws Exception {
                return CacheServiceFileWrapper.create(toPlaylists(result, stateFlags));
            }
        });
    }

    /**
     * The adapter call takes the album as the detail parent, so the result is that album's tracks
     * as detail rows, mapped through toTracks.
     */
    private void selectDetailTracksByAlbum(String cookie, String transactionId, int stateFlags, Album album, ExecuteType executeType) {
        JavaUtils.log(TAG, "selectDetailTrack({0}) - transactionId: {1}, stateFlags: {2}, album: {3}, executeType: {4}",
            instanceId, transactionId, JavaUtils.getHexCode(stateFlags), album, executeType);

        databaseAdapter.selectUserCacheDetailTrack(stateFlags, album, new CommandResultListener<List<ViewUserCache>>(cookie, transactionId, executeType) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewUserCache> result) throws Exception {
                return CacheServiceFileWrapper.create(toTracks(result));
            }
        });
    }

    private void selectDetailTracksByPlaylist(String cookie, String transactionId, int stateFlags, Playlist playlist, ExecuteType executeType) {
        JavaUtils.log(TAG, "selectDetailTrack({0}) - transactionId: {1}, stateFlags: {2}, playlist: {3}, executeType: {4}",
            instanceId, transactionId, JavaUtils.getHexCode(stateFlags), playlist, executeType);

        databaseAdapter.selectUserCacheDetailTrack(stateFlags, playlist, new CommandResultListener<List<ViewUserCache>>(cookie, transactionId, executeType) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewUserCache> result) throws Exception {
                return CacheServiceFileWrapper.create(toTracks(result));
            }
        });
    }

    /**
     * state 0, as passed by selectTrackTypeAlbum, skips per-state filtering. When
     * CacheState.hasState(state) is true, an album's track count becomes the number of tracks in
     * that state, and albums with zero or fewer are dropped. Rows that are not ViewUserCacheAlbum
     * get no download status and are never filtered.
     */
    private List<Album> toAlbums(List<? extends BaseViewUserCacheTrackTypeAlbum> viewUserCache, int state) {
        // albumProgress is read once before the loop, so all rows are compared with the same pair.
        int size = viewUserCache.size();

        List<Album> albumList = new ArrayList<Album>(size);
        BaseViewUserCacheTrackTypeAlbum item;
        ViewUserCacheAlbum userCacheAlbum;
        Album album;

        Pair<String, String> progress = this.albumProgress;

        for (int i = 0; i < size; i++) {
            item = viewUserCache.get(i);
            album = new Album();
            album.id = item.albumId;
            album.title = item.title;
            album.artistList = DatabaseObjectHelper.parseName(item.names);
            album.image = DatabaseObjectHelper.instantiateImage(item.imageJson);
            album.trackCount = item.count;

            if (item instanceof ViewUserCacheAlbum) {
                userCacheAlbum = (ViewUserCacheAlbum) item;

                int flag;
                // The album being downloaded takes its status from the "4" in albumProgress
                // instead of its stored states, so it shows as in progress before the database is
                // updated. The pair's first value is the queue row's parentId.
                if (progress != null && progress.first.equals(item.albumId)) {
                    flag = Integer.parseInt(progress.second);
                } else {
                    // An album with a null or empty states string gets flag 0 instead of going
                    // through parseStat.
                    flag = userCacheAlbum.states != null && userCacheAlbum.states.length() > 0 ?
                        DatabaseObjectHelper.parseStat(userCacheAlbum.states) : 0;
                }
                album.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(flag));

                if (CacheState.hasState(state)) {
                    album.trackCount = DatabaseObjectHelper.getStatCount(userCacheAlbum.states, state);

                    if (album.trackCount <= 0) {
                        continue;
                    }
                }
            }

            albumList.add(album);
        }

        return albumList;
    }

    /**
     * Copies each artist row into an Artist with its image and track count. No filtering or
     * progress is applied.
     */
    private List<Artist> toArtists(List<ViewUserCacheTrackTypeArtist> viewUserCache) {
        int size = viewUserCache.size();

        List<Artist> artistList = new ArrayList<Artist>(size);
        ViewUserCacheTrackTypeArtist item;
        Artist artist;

        for (int i = 0; i < size; i++) {
            item = viewUserCache.get(i);
            artist = new Artist();
            artist.id = item.artistId;
            artist.name = item.name;
            artist.image = DatabaseObjectHelper.instantiateImage(item.imageJson);
            artist.trackCount = item.count;

            artistList.add(artist);
        }

        return artistList;
    }

    /**
     * Builds playlists with a status and a cover image. The playlist being downloaded takes its
     * status from playlistProgress, which is matched against playlistId, the same value that
     * UserCacheCallback.onTry stores as parentId. Unlike toAlbums, every row here goes through the
     * state filter.
     */
    private List<Playlist> toPlaylists(List<ViewUserCachePlaylist> viewUserCachePlaylists, int state) {
        int size = viewUserCachePlaylists.size();

        List<Playlist> playlistList = new ArrayList<Playlist>(size);
        ViewUserCachePlaylist item;
        Playlist playlist;

        Pair<String, String> progress = this.playlistProgress;

        for (int i = 0; i < size; i++) {
            item = viewUserCachePlaylists.get(i);
            playlist = new Playlist();
            playlist.id = item.playlistPublicId;
            playlist.entityId = item.playlistId;
            playlist.setTitle(item.title);
            playlist.setDescription(item.description);
            playlist.owner = DatabaseObjectHelper.instantiateOwner(item.ownerTypeJson);
            playlist.type = item.type;
            playlist.trackCount = item.count;

            if (progress != null && progress.first.equals(item.playlistId)) {
                playlist.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(Integer.parseInt(progress.second)));
            } else {
                playlist.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(DatabaseObjectHelper.parseStat(item.states)));
            }

            // The first thumbnail becomes the cover image. With no thumbnails, the image is left
            // unset.
            playlist.thumbnailList = DatabaseObjectHelper.parseThumbnailList(item.imagesJson, item.albumIds);
            if (playlist.thumbnailList != null && !playlist.thumbnailList.isEmpty()) {
                playlist.image = playlist.thumbnailList.get(0);
            }

            // With a state filter, the count becomes the tracks in that state. For example, three
            // tracks where one is in the state give a count of 1, and zero drops the playlist from
            // the list.
            if (CacheState.hasState(state)) {
                playlist.trackCount = DatabaseObjectHelper.getStatCount(item.states, state);

                if (playlist.trackCount <= 0) {
                    continue;
                }
            }

            playlistList.add(playlist);
        }

        return playlistList;
    }

    /**
     * Returns the queue as a mixed list of tracks, albums and playlists in query order, built on
     * the DISK executor.
     */
    private void selectDownloadQueue(String cookie, String transactionId, ExecuteType executeType) {
        JavaUtils.log(TAG, "selectDownloadQueue({0}) - transactionId: {1}, executeType: {2}",
            instanceId, transactionId, executeType);

        databaseAdapter.selectDownloadQueue(new CommandResultListener<List<ViewDownloadQueue>>(cookie, transactionId, executeType) {
            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewDownloadQueue> result) throws Exception {
                return CacheServiceFileWrapper.create(toDownloadQueueItems(result));
            }

            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }
        });
    }

    private void selectDownloadQueueDetailOfAlbum(String cookie, String transactionId, Album album, ExecuteType executeType) {
        JavaUtils.log(TAG, "selectDownloadQueueDetail({0}) - transactionId: {1}, album: {2}, executeType: {3}",
            instanceId, transactionId, album, executeType);

        databaseAdapter.selectDownloadQueueDetail(album, new CommandResultListener<List<ViewDownloadQueueDetail>>(cookie, transactionId, executeType) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewDownloadQueueDetail> result) throws Exception {
                return CacheServiceFileWrapper.create(toDownloadQueueTracks(result));
            }
        });
    }

    private void selectDownloadQueueDetailOfPlaylist(String cookie, String transactionId, Playlist playlist, ExecuteType executeType) {
        JavaUtils.log(TAG, "selectDownloadQueueDetail({0}) - transactionId: {1}, playlist: {2}, executeType: {3}",
            instanceId, transactionId, playlist);

        databaseAdapter.selectDownloadQueueDetail(playlist, new CommandResultListener<List<ViewDownloadQueueDetail>>(cookie, transactionId, executeType) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewDownloadQueueDetail> result) throws Exception {
                return CacheServiceFileWrapper.create(toDownloadQueueTracks(result));
            }
        });
    }

    /**
     * Turns each queue row into a Track, Album or Playlist according to its type and keeps query
     * order. Rows of any other type are dropped, so the list can be shorter than the input. Only
     * track rows get progress from trackProgress.
     */
    final List<? extends Parcelable> toDownloadQueueItems(List<ViewDownloadQueue> queueList) {
        int size = queueList.size();

        Pair<String, String[]> progress = this.trackProgress;
        List<Parcelable> itemList = new ArrayList<Parcelable>(size);
        ViewDownloadQueue item;
        String type;
        Track track;
        Album album;
        Playlist playlist;

        for (int i = 0; i < size; i++) {
            item = queueList.get(i);
            type = item.type;

            if (DatabaseObjectHelper.isTrack(type)) {
                track = new Track();
                track.id = item.id;
                track.title = item.title;
                track.setPrimaryKey(item.primaryKey);
                track.setUserCachePrimaryKey(item.userCachePrimaryKey);
                track.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(DatabaseObjectHelper.parseStat(item.states)));

                if (progress != null && progress.first.equals(item.id)) {
                    String[] progresses = progress.second;
                    track.setProgressCurrent(Integer.parseInt(progresses[0]));
                    track.setProgressMax(Integer.parseInt(progresses[1]));
                }

                album = new Album();
                // For a track row the album id comes from the albumIds column and the image from
                // imageJsons, so the album holds only what the queue view keeps.
                album.id = item.albumIds;
                album.image = DatabaseObjectHelper.instantiateImage(item.imageJsons);

                track.album = album;

                itemList.add(track);
            } else if (DatabaseObjectHelper.isAlbum(type)) {
                album = new Album();
                album.id = item.id;
                album.title = item.title;
                album.image = DatabaseObjectHelper.instantiateImage(item.imageJsons);
                album.trackCount = item.count;
                album.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(DatabaseObjectHelper.parseStat(item.states)));

                itemList.add(album);
            } else if (DatabaseObjectHelper.isPlaylist(type)) {
                playlist = new Playlist();
                playlist.id = item.publicPlaylistId;
                playlist.entityId = item.id;
                playlist.setTitle(item.title);
                playlist.trackCount = item.count;
                playlist.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(DatabaseObjectHelper.parseStat(item.states)));
                playlist.thumbnailList = DatabaseObjectHelper.parseThumbnailList(item.imageJsons, item.albumIds);
                if (playlist.thumbnailList != null && !playlist.thumbnailList.isEmpty()) {
                    playlist.image = playlist.thumbnailList.get(0);
                }

                itemList.add(playlist);
            }
        }

        return itemList;
    }

    /**
     * One Track per detail row. userCachePrimaryKey is stored both as the foreign key and as the
     * user cache key, and parentId becomes the album id.
     */
    final List<Track> toDownloadQueueTracks(List<ViewDownloadQueueDetail> queueList) {
        int size = queueList.size();

        Pair<String, String[]> progress = this.trackProgress;
        List<Track> trackList = new ArrayList<Track>(size);
        ViewDownloadQueueDetail item;
        Track track;
        Album album;

        for (int i = 0; i < size; i++) {
            item = queueList.get(i);
            track = new Track();
            track.id = item.trackId;
            track.title = item.title;
            track.setPrimaryKey(item.primaryKey);
            track.setForeignKey(item.userCachePrimaryKey);
            track.setUserCachePrimaryKey(item.userCachePrimaryKey);
            track.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(item.state));

            if (progress != null && progress.first.equals(item.trackId)) {
                String[] progresses = progress.second;
                track.setProgressCurrent(Integer.parseInt(progresses[0]));
                track.setProgressMax(Integer.parseInt(progresses[1]));
            }

            album = new Album();
            album.id = item.parentId;
            album.image = DatabaseObjectHelper.instantiateImage(item.imageJson);
            track.album = album;

            trackList.add(track);
        }

        return trackList;
    }

    /**
     * loadMixed is true for command 18 and false for 19. Mapping runs on the DISK executor through
     * toTopMyMusic.
     */
    private void selectTopMyMusic(String cookie, String transactionId, boolean loadMixed) {
        JavaUtils.log(TAG, "selectTopMyMusic({0}) - transactionId: {1}, fetchMixed: {2}",
            instanceId, transactionId, loadMixed);

        databaseAdapter.selectTopMyMusic(loadMixed, new CommandResultListener<List<ViewTopMyMusic>>(cookie, transactionId, ExecuteType.SINGLE) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewTopMyMusic> result) throws Exception {
                return CacheServiceFileWrapper.create(toTopMyMusic(result));
            }
        });
    }

    final List<? extends Parcelable> toTopMyMusic(List<ViewTopMyMusic> musicList) {
        int size = musicList.size();

        List<Parcelable> itemList = new ArrayList<>(size);
        ViewTopMyMusic item;
        String type;
        Track track;
        Album album;
        Playlist playlist;

        for (int i = 0; i < size; i++) {
            item = musicList.get(i);
            type = item.type;

            if (DatabaseObjectHelper.isTrack(type)) {
                track = new Track();
                track.id = item.id;
                track.title = item.title;

                album = new Album();
                album.id = item.parentId;
                album.image = DatabaseObjectHelper.instantiateImage(item.imageJsons);

                track.album = album;

                track.artistList = DatabaseObjectHelper.parseName(item.artistIds, item.names);

                itemList.add(track);
            } else if (DatabaseObjectHelper.isAlbum(type)) {
                album = new Album();
                album.id = item.id;
                album.title = item.title;
                album.image = DatabaseObjectHelper.instantiateImage(item.imageJsons);
                album.trackCount = item.count;
                album.artistList = DatabaseObjectHelper.parseName(item.names);

                itemList.add(album);
            } else if (DatabaseObjectHelper.isPlaylist(type)) {
                playlist = new Playlist();
                playlist.entityId = item.id;
                playlist.id = item.pulbicPlaylistId;
                playlist.setTitle(item.title);
                playlist.trackCount = item.count;
                playlist.thumbnailList = DatabaseObjectHelper.parseThumbnailList(item.imageJsons, item.albumIds);
                if (playlist.thumbnailList != null && !playlist.thumbnailList.isEmpty()) {
                    playlist.image = playlist.thumbnailList.get(0);
                }

                itemList.add(playlist);
            }
        }

        return itemList;
    }

    /**
     * The count is wrapped on the calling thread through createWrapper, since there is nothing to
     * map.
     */
    private void countUserCacheTrack(String cookie, String transactionId) {
        JavaUtils.log(TAG, "countUserCacheTrack({0}) - transactionId: {1}", instanceId, transactionId);

        databaseAdapter.selectUserCacheTrackOfCount(new CommandResultListener<Integer>(cookie, transactionId, ExecuteType.SINGLE) {
            @Override
            protected CacheServiceFileWrapper createWrapper(Integer result) {
                return CacheServiceFileWrapper.create(result);
            }
        });
    }

    private void countUserCacheAlbum(String cookie, String transactionId) {
        JavaUtils.log(TAG, "countUserCacheAlbum({0}) - transactionId: {1}", instanceId, transactionId);

        databaseAdapter.selectUserCacheAlbumOfCount(new CommandResultListener<Integer>(cookie, transactionId, ExecuteType.SINGLE) {
            @Override
            protected CacheServiceFileWrapper createWrapper(Integer result) {
                return CacheServiceFileWrapper.create(result);
            }
        });
    }

    private void countUserCachePlaylist(String cookie, String transactionId) {
        JavaUtils.log(TAG, "countUserCachePlaylist({0}) - transactionId: {1}", instanceId, transactionId);

        databaseAdapter.selectUserCachePlaylistOfCount(new CommandResultListener<Integer>(cookie, transactionId, ExecuteType.SINGLE) {
            @Override
            protected CacheServiceFileWrapper createWrapper(Integer result) {
                return CacheServiceFileWrapper.create(result);
            }
        });
    }

    /**
     * PRE sends begin at once, but result and end only on failure. The notifyFinished override
     * runs whether or not the write failed, because onFinally calls it on both paths, and it
     * restarts the queue through an internal request with no reply.
     */
    private void putTrackCache(String cookie, String transactionId, List<Track> trackList, final boolean requestCacheDownload) {
        JavaUtils.log(TAG, "putCache({0}) - transactionId: {1}, trackList: {2}, requestCacheDownload: {3}",
            instanceId, transactionId, trackList, requestCacheDownload);

        databaseAdapter.putTrackCache(trackList, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
            @Override
            protected void notifyFinished() {
                super.notifyFinished();

                if (requestCacheDownload) {
                    requestCacheDownload(null, null, null);
                }
            }
        });
    }

    /**
     * If the queue is running and the active row belongs to this album, the download is stopped
     * first, so that the album's rows are rewritten with nothing writing to them. The album is
     * matched by its id.
     */
    private void putAlbumCache(String cookie, String transactionId, final Album album, List<Track> trackList, final boolean requestCacheDownload) {
        JavaUtils.log(TAG, "putCache({0}) - transactionId: {1}, album: {2}, trackList: {3}, requestCacheDownload: {4}",
            instanceId, transactionId, album, trackList, requestCacheDownload);

        if (CacheState.isQueueOnGoing(queueStateFlags)) {
            if (currentDownload != null && DatabaseObjectHelper.isAlbum(currentDownload.type) &&
                currentDownload.parentId.equals(album.id)) {
                stopCacheDownload(null, null);
            }
        }

        databaseAdapter.putAlbumCache(album, trackList, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
            @Override
            protected void notifyFinished() {
                super.notifyFinished();

                if (requestCacheDownload) {
                    requestCacheDownload(null, null, null);
                }
            }
        });
    }

    /**
     * Same steps as putAlbumCache, but the active row is matched against the playlist's entityId,
     * which is the id that queue rows keep as parentId.
     */
    private void putPlaylistCache(String cookie, String transactionId, final Playlist playlist, List<Track> trackList, final boolean requestCacheDownload) {
        JavaUtils.log(TAG, "putCache({0}) - transactionId: {1}, playlist: {2}, trackList: {3}, requestCacheDownload: {4}",
            instanceId, transactionId, playlist, trackList, requestCacheDownload);

        if (CacheState.isQueueOnGoing(queueStateFlags)) {
            if (currentDownload != null && DatabaseObjectHelper.isPlaylist(currentDownload.type) &&
                currentDownload.parentId.equals(playlist.entityId)) {
                stopCacheDownload(null, null);
            }
        }

        databaseAdapter.putPlaylistCache(playlist, trackList, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
            @Override
            protected void notifyFinished() {
                super.notifyFinished();

                if (requestCacheDownload) {
                    requestCacheDownload(null, null, null);
                }
            }
        });
    }

    /**
     * The null parent makes this a plain track list update. The album and playlist variants below
     * pass their parent only for the detail commands.
     */
    private void updateTrackList(String cookie, String transactionId, List<Track> trackList, List<Track> deleteTrackList) {
        JavaUtils.log(TAG, "updateTrackList({0}) - transactionId: {1}, trackList: {2}, deleteTrackList: {3}",
            instanceId, transactionId, trackList, deleteTrackList);

        databaseAdapter.updateTrackList(trackList, deleteTrackList, null, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
        });
    }

    /**
     * After the update, the album's queue detail is refreshed through
     * updateDownloadQueueDetailOfAlbum with null cookie and null lists.
     */
    private void updateAlbumTrackList(String cookie, String transactionId, final Album album, List<Track> trackList, List<Track> deleteTrackList) {
        JavaUtils.log(TAG, "updateTrackList({0}) - transactionId: {1}, album: {2}, trackList: {3}, deleteTrackList: {4}",
            instanceId, transactionId, album, trackList, deleteTrackList);

        databaseAdapter.updateTrackList(trackList, deleteTrackList, null, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
            @Override
            protected void notifyFinished() {
                super.notifyFinished();

                updateDownloadQueueDetailOfAlbum(null, null, album, null, null);
            }
        });
    }

    /**
     * The artist is used only for logging. The adapter receives just the two track lists.
     */
    private void updateArtistTrackList(String cookie, String transactionId, final Artist artist, List<Track> trackList, List<Track> deleteTrackList) {
        JavaUtils.log(TAG, "updateTrackList({0}) - transactionId: {1}, artist: {2}, trackList: {3}, deleteTrackList: {4}",
            instanceId, transactionId, artist, trackList, deleteTrackList);

        databaseAdapter.updateTrackList(trackList, deleteTrackList, null, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
        });
    }

    /**
     * Deletes the listed tracks through the adapter with no parent, and replies under the PRE
     * rules.
     */
    private void deleteTrackList(String cookie, String transactionId, List<Track> deleteTrackList) {
        JavaUtils.log(TAG, "updateTrackList({0}) - transactionId: {1}, deleteTrackList: {2}",
            instanceId, transactionId, deleteTrackList);

        databaseAdapter.deleteTrackList(deleteTrackList, null, new CommandResultListener<List<DatabaseObject>>(cookie, transactionId, ExecuteType.PRE) {
        });
    }

    private void updateAlbumList(String cookie, String transactionId, List<Album> albumList, List<Album> deleteAlbumList) {
        JavaUtils.log(TAG, "updateAlbumList({0}) - transactionId: {1}, albumList: {2}, deleteAlbumList: {3}",
            instanceId, transactionId, albumList, deleteAlbumList);

        databaseAdapter.updateAlbumList(albumList, deleteAlbumList, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
        });
    }

    private void updatePlaylistList(String cookie, String transactionId, List<Playlist> playlistList, List<Playlist> deletePlaylistList) {
        JavaUtils.log(TAG, "updatePlaylistList({0}) - transactionId: {1}, playlistList: {2}, deletePlaylistList: {3}",
            instanceId, transactionId, playlistList, deletePlaylistList);

        databaseAdapter.updatePlaylistList(playlistList, deletePlaylistList, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
        });
    }

    /**
     * Passes the album as the parent so the adapter updates that album's detail rows, then
     * refreshes the album's queue detail once the reply is finished.
     */
    private void updateDetailAlbumTrackList(String cookie, String transactionId, final Album album, List<Track> trackList, List<Track> deleteTrackList) {
        JavaUtils.log(TAG, "updateDetailTrackList({0}) - transactionId: {1}, album: {2}, trackList: {3}, deleteTrackList: {4}",
            instanceId, transactionId, album, trackList, deleteTrackList);

        databaseAdapter.updateTrackList(trackList, deleteTrackList, album, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
            @Override
            protected void notifyFinished() {
                super.notifyFinished();

                updateDownloadQueueDetailOfAlbum(null, null, album, null, null);
            }
        });
    }

    private void updateDetailPlaylistTrackList(String cookie, String transactionId, final Playlist playlist, List<Track> trackList, List<Track> deleteTrackList) {
        JavaUtils.log(TAG, "updateDetailTrackList({0}) - transactionId: {1}, playlist: {2}, trackList: {3}, deleteTrackList: {4}",
            instanceId, transactionId, playlist, trackList, deleteTrackList);

        databaseAdapter.updateTrackList(trackList, deleteTrackList, playlist, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
            @Override
            protected void notifyFinished() {
                super.notifyFinished();

                updateDownloadQueueDetailOfPlaylist(null, null, playlist, null, null);
            }
        });
    }

    /**
     * Takes id lists rather than objects: queueItemIdList and deleteQueueItemIdList are passed
     * through to the adapter as they are.
     */
    private void updateDownloadQueue(String cookie, String transactionId, List<String> queueItemIdList, List<String> deleteQueueItemIdList) {
        JavaUtils.log(TAG, "updateDownloadQueue({0}) - transactionId: {1}, queueItemIdList: {2}, deleteQueueItemIdList: {3}",
            instanceId, transactionId, queueItemIdList, deleteQueueItemIdList);

        databaseAdapter.updateDownloadQueue(queueItemIdList, deleteQueueItemIdList, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
        });
    }

    private void updateDownloadQueueDetailOfAlbum(String cookie, String transactionId, final Album album, List<Track> trackList, List<Track> deleteTrackList) {
        JavaUtils.log(TAG, "updateDownloadQueueDetail({0}) - transactionId: {1}, album: {2}, trackList: {3}, deleteTrackList: {4}",
            instanceId, transactionId, album, trackList, deleteTrackList);

        databaseAdapter.updateDownloadQueueDetail(album, trackList, deleteTrackList, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
        });
    }

    private void updateDownloadQueueDetailOfPlaylist(String cookie, String transactionId, final Playlist playlist, List<Track> trackList, List<Track> deleteTrackList) {
        JavaUtils.log(TAG, "updateDownloadQueueDetail({0}) - transactionId: {1}, playlist: {2}, trackList: {3}, deleteTrackList: {4}",
            instanceId, transactionId, playlist, trackList, deleteTrackList);

        databaseAdapter.updateDownloadQueueDetail(playlist, trackList, deleteTrackList, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.PRE) {
        });
    }

    /* package */ final void deleteGarbageTracks() {
        // Removes orphaned metadata in three steps, tracks then albums then artists, each started
        // from the previous step's onFinally. The album step starts only when garbage tracks were
        // found, since the delete and its onFinally sit inside the non-empty branch.
        databaseAdapter.selectGarbageMetadataTrack(new SimpleOnResultListener<List<MetadataTrack>>() {
            @Override
            public void onResult(DataParam param, @Nullable final List<MetadataTrack> result) {
                super.onResult(param, result);

                if (result != null && !result.isEmpty()) {
                    // The first element goes in as a separate argument next to the raw list, so
                    // the list must be non-empty, which the check above ensures.
                    databaseAdapter.deleteGarbageMetadata(result.get(0), (List) result, new SimpleOnResultListener<List<DatabaseObject>>() {
                        @Override
                        public void onResult(DataParam param, @Nullable List<DatabaseObject> deletedList) {
                            super.onResult(param, deletedList);

                            List<MetadataTrack> metadata = result;
                            MetadataTrack item;
                            for (int i = 0, size = metadata.size(); i < size; i++) {
                                item = metadata.get(i);
                                // The cached files of each deleted track are removed through the
                                // user cache manager, with false as the second argument.
                                // deleteTrackCaches passes true.
                                userCacheManager.asyncDeleteCache(item.trackId, false);
                            }
                        }

                        @Override
                        public void onFinally(DataParam param) {
                            super.onFinally(param);

                            // onFinally moves on to albums whether the metadata delete succeeded
                            // or failed.
                            deleteGarbageAlbums();
                        }
                    });
                }
            }
        });
    }

    private void deleteGarbageAlbums() {
        databaseAdapter.selectGarbageMetadataAlbum(new SimpleOnResultListener<List<MetadataAlbum>>() {
            @Override
            public void onResult(DataParam param, @Nullable final List<MetadataAlbum> result) {
                super.onResult(param, result);

                if (result != null && !result.isEmpty()) {
                    databaseAdapter.deleteGarbageMetadata(result.get(0), (List) result, new SimpleOnResultListener<List<DatabaseObject>>() {
                        @Override
                        public void onResult(final DataParam param, @Nullable final List<DatabaseObject> deletedList) {
                            super.onResult(param, deletedList);

                            // Thumbnail files are deleted on the DISK executor, not the thread
                            // that delivered the result. Empty paths and missing files are
                            // skipped.
                            ExecutorPool.DISK.execute(new Runnable() {
                                @Override
                                public void run() {
                                    List<MetadataAlbum> albums = result;

                                    for (int i = 0, size = albums.size(); i < size; i++) {
                                        String path = CacheHelper.getUserCacheAlbumThumbPath(albums.get(i).albumId);

                                        if (!TextUtils.isEmpty(path)) {
                                            File file = new File(path);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinally(DataParam param) {
                            super.onFinally(param);

                            // The artist step comes last and has no onFinally, so the chain ends
                            // with it.
                            deleteGarbageArtists();
                        }
                    });
                }
            }
        });
    }

    private void deleteGarbageArtists() {
        databaseAdapter.selectGarbageMetadataArtist(new SimpleOnResultListener<List<MetadataArtist>>() {
            @Override
            public void onResult(DataParam param, @Nullable final List<MetadataArtist> result) {
                super.onResult(param, result);

                if (result != null && !result.isEmpty()) {
                    databaseAdapter.deleteGarbageMetadata(result.get(0), (List) result, new SimpleOnResultListener<List<DatabaseObject>>() {
                        @Override
                        public void onResult(final DataParam param, @Nullable final List<DatabaseObject> deletedList) {
                            super.onResult(param, deletedList);

                            ExecutorPool.DISK.execute(new Runnable() {
                                @Override
                                public void run() {
                                    List<MetadataArtist> artists = result;

                                    for (int i = 0, size = artists.size(); i < size; i++) {
                                        String path = CacheHelper.getUserCacheArtistThumbPath(artists.get(i).artistId);

                                        if (!TextUtils.isEmpty(path)) {
                                            File file = new File(path);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Replies with the track id when the row exists and with a null payload when it does not, so
     * the client tests the payload for null.
     */
    private void checkUserCacheTrack(String cookie, String transactionId, Track track) {
        JavaUtils.log(TAG, "checkUserCache({0}) - transactionId: {1}, track: {2}",
            instanceId, transactionId, track);

        databaseAdapter.selectUserCacheTrack(track, new CommandResultListener<ViewUserCache>(cookie, transactionId, ExecuteType.SINGLE) {
            @Override
            protected CacheServiceFileWrapper createWrapper(ViewUserCache result) {
                return CacheServiceFileWrapper.create(result == null ? null : result.trackId);
            }
        });
    }

    /**
     * Same pattern for albums: the payload is the stored albumId, or null when the album is not
     * cached.
     */
    private void checkUserCacheAlbum(String cookie, String transactionId, Album album) {
        JavaUtils.log(TAG, "checkUserCache({0}) - transactionId: {1}, album: {2}",
            instanceId, transactionId, album);

        databaseAdapter.selectUserCacheAlbum(album, new CommandResultListener<ViewUserCacheAlbum>(cookie, transactionId, ExecuteType.SINGLE) {
            @Override
            protected CacheServiceFileWrapper createWrapper(ViewUserCacheAlbum result) {
                return CacheServiceFileWrapper.create(result == null ? null : result.albumId);
            }
        });
    }

    /**
     * Replies with playlistId, the entity id, not the public playlist id.
     */
    private void checkUserCachePlaylist(String cookie, String transactionId, Playlist playlist) {
        JavaUtils.log(TAG, "checkUserCache({0}) - transactionId: {1}, playlist: {2}",
            instanceId, transactionId, playlist);

        databaseAdapter.selectUserCachePlaylist(playlist, new CommandResultListener<ViewUserCachePlaylist>(cookie, transactionId, ExecuteType.SINGLE) {
            @Override
            protected CacheServiceFileWrapper createWrapper(ViewUserCachePlaylist result) {
                return CacheServiceFileWrapper.create(result == null ? null : result.playlistId);
            }
        });
    }

    /**
     * Writes state 32 for the track id. A null cookie or transactionId, as eventCallback passes,
     * uses a plain listener with no reply.
     */
    private void updateUserCacheToBlocked(String cookie, String transactionId, Track track) {
        JavaUtils.log(TAG, "updateUserCacheToBlocked({0}) - transactionId: {1}, track: {2}",
            instanceId, transactionId, track);

        DataProvider.OnResultListener resultListener;
        if (cookie == null || transactionId == null) {
            resultListener = new SimpleOnResultListener<Void>();
        } else {
            resultListener = new CommandResultListener<Void>(cookie, transactionId, ExecuteType.SINGLE) {
            };
        }

        databaseAdapter.updateUserCacheState(track.id, 32, false, resultListener);
    }

    /**
     * Writes state 16, the same state that recoveryDeleted later selects.
     */
    private void updateUserCacheToDeleted(String cookie, String transactionId, Track track) {
        JavaUtils.log(TAG, "updateUserCacheToDeleted({0}) - transactionId: {1}, track: {2}",
            instanceId, transactionId, track);

        DataProvider.OnResultListener resultListener;
        if (cookie == null || transactionId == null) {
            resultListener = new SimpleOnResultListener<Void>();
        } else {
            resultListener = new CommandResultListener<Void>(cookie, transactionId, ExecuteType.SINGLE) {
            };
        }

        databaseAdapter.updateUserCacheState(track.id, 16, false, resultListener);
    }

    /**
     * After every row is set to 16, interprocess message 15 is sent, but only from onResult, so a
     * failed update sends nothing.
     */
    private void updateAllUserCacheToDeleted() {
        JavaUtils.log(TAG, "updateAllUserCacheToDeleted({0})", instanceId);

        databaseAdapter.updateAllUserCacheState(16, new SimpleOnResultListener<List<DatabaseObject>>() {
            @Override
            public void onResult(DataParam param, @Nullable List<DatabaseObject> result) {
                super.onResult(param, result);

                InterprocessReceiver.send(15);
            }
        });
    }

    private void updateAlbumNames(String albumId, String names) {
        JavaUtils.log(TAG, "updateAlbumNames({0}) - albumId: {1}, artistNames: {2}",
            instanceId, albumId, names);

        databaseAdapter.updateMetadataAlbumArtistNames(albumId, names, new SimpleOnResultListener<Void>());
    }

    private void updateImage(String albumId, Image image, List<Artist> artistList) {
        JavaUtils.log(TAG, "updateImage({0}) - albumId: {1}, image: {2}, artistList: {3}",
            instanceId, albumId, image, artistList);

        databaseAdapter.updateMetadataAlbumImage(albumId, image, artistList, new SimpleOnResultListener<Void>());
    }

    /**
     * Selects rows in state 16 and groups them into queue entries with groupUserCaches on the DISK
     * executor. The reply follows the PRE rules in CommandResultListener.
     */
    private void recoveryDeleted(String cookie, String transactionId) {
        JavaUtils.log(TAG, "recoveryDeleted({0}) - transactionId: {1}", instanceId, transactionId);

        databaseAdapter.selectUserCache(16, new CommandResultListener<List<ViewUserCache>>(cookie, transactionId, ExecuteType.PRE) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<ViewUserCache> result) throws Exception {
                return CacheServiceFileWrapper.create(groupUserCaches(result));
            }
        });
    }

    /**
     * Tracks one queue row's download from try to finish. downloaded decides what onFinally does:
     * continue the queue, or clear the downloader bits and maybe restart. Every callback
     * broadcasts the row's user cache primary key, track id, parent id and type.
     */
    class UserCacheCallback extends AbstractCacheManager.OnCallback {
        final ViewDownloadQueueFetch item;
        final DataProvider.OnResultListener<List> resultListener;
        boolean downloaded;

        UserCacheCallback(ViewDownloadQueueFetch item, DataProvider.OnResultListener<List> resultListener) {
            this.item = item;
            this.resultListener = resultListener;
        }

        @Override
        public void onTry(String trackId) {
            super.onTry(trackId);

            ViewDownloadQueueFetch item = this.item;
            JavaUtils.log(TAG, "UserCacheCallback({0}).onTry() - item: {1}", instanceId, item);

            // All three progress pairs are cleared first, so a pair left from the previous item
            // never matches the new one.
            trackProgress = null;
            albumProgress = null;
            playlistProgress = null;

            if (DatabaseObjectHelper.isAlbum(item.type)) {
                albumProgress = new Pair<String, String>(item.parentId, String.valueOf(4));
            } else if (DatabaseObjectHelper.isPlaylist(item.type)) {
                playlistProgress = new Pair<String, String>(item.parentId, String.valueOf(4));
            }

            if (DatabaseObjectHelper.isTrack(item.type)) {
                // The track form uses the trackId passed to the callback, while the album and
                // playlist forms use the row's own trackId together with its keys.
                databaseAdapter.tryTrackDownload(trackId, resultListener);
            } else if(DatabaseObjectHelper.isAlbum(item.type)) {
                databaseAdapter.tryAlbumTrackDownload(item.userCachePrimaryKey, item.trackId, item.parentId, resultListener);
            } else if(DatabaseObjectHelper.isPlaylist(item.type)) {
                databaseAdapter.tryPlaylistTrackDownload(item.userCachePrimaryKey, item.trackId, item.parentId, resultListener);
            }

            // Bit 4 marks the row as in progress for clients.
            broadcastDownloadTrack(queueStateFlags | 4 | downloaderStateFlags,
                item.userCachePrimaryKey,
                item.trackId,
                item.parentId,
                item.type);
        }

        @Override
        public void onProgress(String trackId, int current, int total) {
            super.onProgress(trackId, current, total);

            ViewDownloadQueueFetch queueItem = this.item;

            // Values are kept as strings, and the readers parse them back with Integer.parseInt.
            trackProgress = new Pair<String, String[]>(queueItem.trackId, new String[] {String.valueOf(current), String.valueOf(total)});

            broadcastProgressTrack(queueStateFlags | 4 | downloaderStateFlags,
                queueItem.userCachePrimaryKey,
                queueItem.trackId,
                queueItem.parentId,
                queueItem.type,
                current, total);
        }

        @Override
        public void onDownloaded(String id, String path) {
            super.onDownloaded(id, path);

            ViewDownloadQueueFetch item = this.item;
            JavaUtils.log(TAG, "UserCacheCallback({0}).onDownloaded() - item: {1}", instanceId, item);

            if (DatabaseObjectHelper.isTrack(item.type)) {
                // A null exception completes the row as a success.
                databaseAdapter.completeTrackDownload(item.trackId, null, resultListener);
            } else if(DatabaseObjectHelper.isAlbum(item.type)) {
                databaseAdapter.completeAlbumTrackDownload(item.userCachePrimaryKey, item.trackId, item.parentId, null, resultListener);
            } else if(DatabaseObjectHelper.isPlaylist(item.type)) {
                databaseAdapter.completePlaylistTrackDownload(item.userCachePrimaryKey, item.trackId, item.parentId, null, resultListener);
            }

            // Set to true so that onFinally fetches the next row.
            downloaded = true;

            broadcastDownloadTrack(queueStateFlags | 1 | downloaderStateFlags,
                item.userCachePrimaryKey,
                item.trackId,
                item.parentId,
                item.type);
        }

        @Override
        public void onDownloadCanceled(String id) {
            super.onDownloadCanceled(id);

            ViewDownloadQueueFetch item = this.item;
            JavaUtils.log(TAG, "UserCacheCallback({0}).onDownloadCanceled() - item: {1}", instanceId, item);

            if (DatabaseObjectHelper.isTrack(item.type)) {
                databaseAdapter.completeTrackDownload(item.trackId, new AccessCancelException(item.trackId), resultListener);
            } else if(DatabaseObjectHelper.isAlbum(item.type)) {
                databaseAdapter.completeAlbumTrackDownload(item.userCachePrimaryKey, item.trackId, item.parentId, new AccessCancelException(item.trackId + "/" + item.parentId), resultListener);
            } else if(DatabaseObjectHelper.isPlaylist(item.type)) {
                databaseAdapter.completePlaylistTrackDownload(item.userCachePrimaryKey, item.trackId, item.parentId, new AccessCancelException(item.trackId + "/" + item.parentId), resultListener);
            }

            downloaded = false;

            // A cancel sets 0x1000 and 0x800 and clears 0x200, the same queue bits
            // stopCacheDownload sets, and the row is broadcast with 0x40.
            queueStateFlags |= 0x1000;
            queueStateFlags &= ~0x200;
            queueStateFlags |= 0x800;

            broadcastDownloadTrack(queueStateFlags | 0x40 | downloaderStateFlags,
                item.userCachePrimaryKey,
                item.trackId,
                item.parentId,
                item.type);
        }

        @Override
        public void onDownloadFailed(String id, Exception e) {
            super.onDownloadFailed(id, e);

            ViewDownloadQueueFetch item = this.item;
            JavaUtils.log(TAG, "UserCacheCallback({0}).onDownloadFailed() - item: {1}, exception: {2}",
                instanceId, item, e);

            if (DatabaseObjectHelper.isTrack(item.type)) {
                databaseAdapter.completeTrackDownload(item.trackId, e, resultListener);
            } else if(DatabaseObjectHelper.isAlbum(item.type)) {
                databaseAdapter.completeAlbumTrackDownload(item.userCachePrimaryKey, item.trackId, item.parentId, e, resultListener);
            } else if(DatabaseObjectHelper.isPlaylist(item.type)) {
                databaseAdapter.completePlaylistTrackDownload(item.userCachePrimaryKey, item.trackId, item.parentId, e, resultListener);
            }

            int flag;

            // A failure whose state maps to 32 counts as handled: downloaded stays true, so the
            // queue goes on to the next row. Any other failure sends bit 2, sets 0x1000, clears
            // 0x200 and leaves downloaded false, so the chain stops in onFinally.
            if (DatabaseObjectHelper.getState(false, e) == 32) {
                downloaded = true;
                flag = 32;
            } else {
                downloaded = false;
                queueStateFlags |= 0x1000;
                queueStateFlags &= ~0x200;
                flag = 2;
            }

            // 0x400 is set for both kinds of failure, and the error broadcast carries it together
            // with the track bit.
            queueStateFlags |= 0x400;

            broadcastErrorTrack(flag | queueStateFlags | downloaderStateFlags,
                item.userCachePrimaryKey,
                item.trackId,
                item.parentId,
                item.type,
                e, item.title);
        }

        @Override
        public void onFinally(String id) {
            super.onFinally(id);

            ViewDownloadQueueFetch item = this.item;
            JavaUtils.log(TAG, "UserCacheCallback({0}).onFinally() - item: {1}", instanceId, item);

            // The pairs are cleared so that lists built after this point no longer show the
            // finished item as in progress.
            trackProgress = null;
            albumProgress = null;
            playlistProgress = null;

            // Continuing here keeps the queue moving row by row. The request bit 0x2000 is still
            // set, so handleQueueDownload lets the next row start.
            if (downloaded) {
                requestDownload(null, null, null);
            } else {
                downloaderStateFlags &= ~0x2000;
                downloaderStateFlags &= ~0x4000;

                // After a stop, the restart bit left by requestCacheDownload is consumed here.
                // Clearing it before calling requestCacheDownload again means that call sees the
                // downloader as not stopped and sets the request bit instead.
                if (CacheState.isDownloaderRestart(downloaderStateFlags)) {
                    downloaderStateFlags &= ~0x8000;
                    requestCacheDownload(null, null, null);
                }
            }
        }
    }

    /**
     * Reports a temporary download with fixed flags: 4 while running, 1 when done, 64 on cancel,
     * and 64 or 32 on failure. Every broadcast uses -1 as the primary key, an empty related id and
     * "track" as the type, and none of them carries queue or downloader bits.
     */
    class TrackCallback extends AbstractCacheManager.OnCallback {
        private Track track;

        TrackCallback(Track track) {
            this.track = track;
        }

        @Override
        public void onTry(String trackId) {
            super.onTry(trackId);

            broadcastDownloadTrack(4, -1, track.id, "", "track");
        }

        @Override
        public void onProgress(String trackId, int current, int total) {
            super.onProgress(trackId, current, total);

            broadcastProgressTrack(4, -1, track.id, "", "track",
                current, total);
        }

        @Override
        public void onDownloaded(String id, String path) {
            super.onDownloaded(id, path);

            broadcastDownloadTrack(1, -1, track.id, "", "track");
        }

        @Override
        public void onDownloadFailed(String id, Exception e) {
            super.onDownloadFailed(id, e);

            // 64 is the default failure flag. A failure that maps to state 32 is sent as 32
            // instead.
            int flag = 64;

            if (DatabaseObjectHelper.getState(false, e) == 32) {
                flag = 32;
            }

            broadcastErrorTrack(flag, -1, track.id, "", "track",
                e, track.title);
        }

        @Override
        public void onDownloadCanceled(String id) {
            super.onDownloadCanceled(id);

            broadcastDownloadTrack(64, -1, track.id, "", "track");
        }

        @Override
        public void onFinally(String id) {
            super.onFinally(id);
        }
    }

    /* package */ final Map<DownloadQueue, List<DownloadQueueDetail>> groupUserCaches(List<ViewUserCache> userCaches) {
        // Groups user cache rows into queue entries. Each track row becomes its own entry with
        // null details, and album or playlist rows are gathered under their parent with one detail
        // per row. For example, a track row t1 and two album rows with parent a1 give two entries,
        // t1 mapped to null and a1 mapped to two details. A null or empty input, or input where no
        // row has a known type, returns null.
        if (userCaches == null || userCaches.isEmpty()) {
            return null;
        }

        Map<String, List<ViewUserCache>> groupMap = new LinkedHashMap<String, List<ViewUserCache>>();
        ViewUserCache item;
        String type;
        List<ViewUserCache> cacheList;

        int size = userCaches.size();

        for (int i = 0; i < size; i++) {
            item = userCaches.get(i);
            type = item.type;

            if (DatabaseObjectHelper.isTrack(type)) {
                cacheList = new ArrayList<>(1);
                cacheList.add(item);
                // Keyed by type and track id. A second row for the same track replaces the list,
                // but the key keeps its first position in the LinkedHashMap.
                groupMap.put(type + "," + item.trackId, cacheList);
            } else if (DatabaseObjectHelper.isAlbum(type) || DatabaseObjectHelper.isPlaylist(type)) {
                String key = type + "," + item.parentId;

                if (groupMap.containsKey(key)) {
                    groupMap.get(key).add(item);
                } else {
                    cacheList = new ArrayList<>(1);
                    cacheList.add(item);
                    groupMap.put(key, cacheList);
                }
            }
        }

        if (groupMap.isEmpty()) {
            return null;
        }

        Map<DownloadQueue, List<DownloadQueueDetail>> queues = new LinkedHashMap<>();

        for (String key : groupMap.keySet()) {
            cacheList = groupMap.get(key);

            // Only the type is taken from the key. Ids come from the grouped rows, so an id
            // containing a comma does not change the result.
            String[] typeAndId = key.split(Pattern.quote(","));
            type = typeAndId[0];

            if (DatabaseObjectHelper.isTrack(type)) {
                DownloadQueue queue = new DownloadQueue();
                queue.id = cacheList.get(0).trackId;
                queue.type = type;

                queues.put(queue, null);
            } else if (DatabaseObjectHelper.isAlbum(type) || DatabaseObjectHelper.isPlaylist(type)) {
                int i = 0;
                int cacheSize;

                ViewUserCache viewUserCache = cacheList.get(0);

                DownloadQueue queue = new DownloadQueue();
                queue.id = viewUserCache.parentId;
                queue.type = type;

                cacheSize = cacheList.size();
                List<DownloadQueueDetail> queueDetails = new ArrayList<DownloadQueueDetail>(cacheSize);

                for (; i < cacheSize; i++) {
                    viewUserCache = cacheList.get(i);
                    DownloadQueueDetail detail = new DownloadQueueDetail();
                    detail.userCachePrimaryKey = viewUserCache.primaryKey;
                    detail.parentId = viewUserCache.parentId;
                    detail.trackId = viewUserCache.trackId;

                    queueDetails.add(detail);
                }

                queues.put(queue, queueDetails);
            }
        }

        return queues;
    }

    /**
     * Collects the track ids of legacy metadata rows on the DISK executor. A null result still
     * produces a wrapper, holding null. Replies follow the PRE rules.
     */
    private void updateLegacyMetadata(String cookie, String transactionId) {
        JavaUtils.log(TAG, "updateLegacyMetadata({0}) - transactionId: {1}", instanceId, transactionId);

        databaseAdapter.selectLegacyMetadata(new CommandResultListener<List<MetadataTrack>>(cookie, transactionId, ExecuteType.PRE) {
            @Override
            protected boolean shouldLoadInBackground() {
                return true;
            }

            @Override
            protected CacheServiceFileWrapper createWrapperInBackground(List<MetadataTrack> result) throws Exception {
                if (result == null) {
                    return CacheServiceFileWrapper.create(null);
                }

                List<String> trackIds = new ArrayList<String>(result.size());
                MetadataTrack item;
                for (int i = 0, size = result.size(); i < size; i++) {
                    item = result.get(i);
                    trackIds.add(item.trackId);
                }

                return CacheServiceFileWrapper.create(trackIds);
            }
        });
    }

    /**
     * Posts the ids to the POST_GET_TRACKS API through DataProvider, with a SILENT listener that
     * sends nothing unless the call fails.
     */
    private void fetchTracks(final String cookie, final String transactionId, List<String> trackIds) {
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.POST_GET_TRACKS)
            .setContent(trackIds.toArray(new String[trackIds.size()]))
            .create();

        DataProvider.query(new ApiAccess(), apiParam, new CommandResultListener<List<Track>>(cookie, transactionId, ExecuteType.SILENT) {
        });
    }

    /**
     * Each track's cache is deleted with true as the second argument before the version update is
     * written. The POST listener sends the result and end notices but no begin.
     */
    private void deleteTrackCaches(String cookie, String transactionId, List<String> trackIds) {
        String trackId;
        for (int i = 0, size = trackIds.size(); i < size; i++) {
            trackId = trackIds.get(i);
            userCacheManager.asyncDeleteCache(trackId, true);
        }

        databaseAdapter.updateMetadataTrackVersion(trackIds, new CommandResultListener<Void>(cookie, transactionId, ExecuteType.POST) {
        });
    }

    /**
     * Turns data callbacks into notices on the command callback registered under cookie, filtered
     * by executeType. The matching by cookie is done inside each broadcast helper.
     */
    abstract class CommandResultListener<T> extends SimpleOnResultListener<T> {
        final String cookie;
        final String transactionId;
        final ExecuteType executeType;

        /**
         * Set by onFail. From then on, deliverResult and notifyFinished send regardless of
         * executeType, so even PRE and SILENT callers get a closing notice after an error.
         */
        boolean failed;

        /**
         * Set by onResult when it hands the reply to the background worker, which then posts the
         * end notice itself.
         */
        boolean loadingInBackground;

        /**
         * transactionId is attached to every notice so that the client can match it to its
         * request. cookie selects which registered command callback receives it.
         */
        CommandResultListener(String cookie, String transactionId, ExecuteType executeType) {
            this.cookie = cookie;
            this.transactionId = transactionId;
            this.executeType = executeType;
        }

        @Override
        public final void onTry(DataParam dataParam) {
            // Begin goes out only for SINGLE and PRE. final keeps subclasses from changing the
            // notice order.
            super.onTry(dataParam);

            switch (executeType) {
                case SINGLE:
                case PRE:
                    broadcastTransactionState(true);
                    break;
            }
        }

        @Override
        public final void onResult(final DataParam param, final T result) {
            super.onResult(param, result);

            // When loading in the background, the wrapper is built on the DISK executor and every
            // reply is posted back to mainHandler. The finally block posts notifyFinished after
            // the result or failure was posted, so the client sees the end notice last. onFinally
            // skips notifyFinished once this worker is started so that it is not sent twice.
            if (shouldLoadInBackground()) {
                loadingInBackground = true;
                ExecutorPool.DISK.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final CacheServiceFileWrapper fileWrapper = createWrapperInBackground(result);

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deliverResult(fileWrapper);
                                }
                            });
                        } catch (final Exception e) {
                            JavaUtils.eat(e);

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onFail(param, e);
                                }
                            });
                        } finally {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyFinished();
                                }
                            });
                        }
                    }
                });
            } else {
                // The synchronous path builds the wrapper on the calling thread. An exception
                // turns into onFail, and the later onFinally then sends end because failed is set.
                try {
                    deliverResult(createWrapper(result));
                } catch (Exception e) {
                    JavaUtils.eat(e);

                    onFail(param, e);
                }
            }
        }

        /**
         * Result goes out for SINGLE and POST, or for any type after a failure.
         */
        protected final void deliverResult(CacheServiceFileWrapper fileWrapper) {
            if (failed) {
                broadcastResult(fileWrapper);
            } else {
                switch (executeType) {
                    case SINGLE:
                    case POST:
                        broadcastResult(fileWrapper);
                        break;
                }
            }
        }

        @Override
        public final void onFail(DataParam dataParam, @NonNull Exception e) {
            super.onFail(dataParam, e);

            // Set before the broadcast, so notifyFinished and deliverResult see the failure even
            // if broadcasting throws.
            failed = true;

            switch (executeType) {
                case SINGLE:
                case PRE:
                case SILENT:
                case POST:
                    broadcastException(e);
                    break;
            }
        }

        @Override
        public final void onFinally(DataParam dataParam) {
            super.onFinally(dataParam);

            // Once onResult has started the background worker, notifyFinished is posted by it
            // instead. Calling it here as well would send the end notice twice, and possibly
            // before the result.
            if (!loadingInBackground) {
                notifyFinished();
            }
        }

        /**
         * The default returns null, so a SINGLE or POST listener that does not override this still
         * sends a result, with a null payload.
         */
        @MainThread
        protected CacheServiceFileWrapper createWrapper(@Nullable T result) throws Exception {
            return null;
        }

        /**
         * Runs on the DISK executor when shouldLoadInBackground returns true. A thrown exception
         * is reported through onFail, posted to the main handler.
         */
        @WorkerThread
        protected CacheServiceFileWrapper createWrapperInBackground(@Nullable T result) throws Exception {
            return null;
        }

        /**
         * Returning true moves wrapper building into createWrapperInBackground and makes the
         * background worker responsible for notifyFinished.
         */
        protected boolean shouldLoadInBackground() {
            return false;
        }

        /**
         * Subclasses that override this must call super, or the end notice is lost. The put and
         * update methods do so and then start their follow-up work.
         */
        protected void notifyFinished() {
            if (failed) {
                broadcastTransactionState(false);
            } else {
                switch (executeType) {
                    case SINGLE:
                    case POST:
                        broadcastTransactionState(false);
                        break;
                }
            }
        }

        /**
         * Sends begin (onTry) or end (onFinally) to the first callback whose cookie matches.
         * Returns early when no command callback list exists yet.
         */
        private synchronized void broadcastTransactionState(boolean begin) {
            if (commandCallbacks == null) {
                return;
            }

            JavaUtils.log(TAG, "broadcastCommandCallback() - transactionId: {0}, begin: {1}",
                transactionId, begin);

            RemoteCallbackList<ICacheCommandCallback> callbacks = commandCallbacks;

            try {
                int i = 0;
                int count = callbacks.beginBroadcast();

                for (; i < count; i++) {
                    if (cookie.equals(callbacks.getBroadcastCookie(i))) {
                        ICacheCommandCallback commandCallback = callbacks.getBroadcastItem(i);
                        if (begin) {
                            commandCallback.onTry(transactionId);
                        } else {
                            commandCallback.onFinally(transactionId);
                        }

                        break;
                    }
                }
            } catch (Exception e) {
                JavaUtils.log(TAG, "broadcastCommandCallback() - exception transactionId: {0}", transactionId);
                JavaUtils.eat(e);
            } finally {

                try {
                    callbacks.finishBroadcast();
                } catch (Exception ignored) {
                    JavaUtils.eat(ignored);
                }

            }
        }

        /**
         * Delivers the wrapper to the matching callback only. A cookie with no registered callback
         * sends nothing, and no error is raised.
         */
        private synchronized void broadcastResult(CacheServiceFileWrapper fileWrapper) {
            if (commandCallbacks == null) {
                return;
            }

            JavaUtils.log(TAG, "broadcastCommandCallback() - transactionId: {0}, fileWrapper: {1}",
                transactionId, fileWrapper);

            RemoteCallbackList<ICacheCommandCallback> callbacks = commandCallbacks;

            try {
                int i = 0;
                int count = callbacks.beginBroadcast();

                for (; i < count; i++) {
                    if (cookie.equals(callbacks.getBroadcastCookie(i))) {
                        ICacheCommandCallback commandCallback = callbacks.getBroadcastItem(i);
                        commandCallback.onResult(transactionId, fileWrapper);
                        break;
                    }
                }
            } catch (Exception e) {
                JavaUtils.log(TAG, "broadcastCommandCallback() - exception transactionId: {0}, fileWrapper: {1}",
                    transactionId, fileWrapper);
                JavaUtils.eat(e);
            } finally {

                try {
                    callbacks.finishBroadcast();
                } catch (Exception ignored) {
                    JavaUtils.eat(ignored);
                }

            }
        }

        /**
         * The exception is wrapped with a null title, unlike track errors, which carry the item
         * title.
         */
        private synchronized void broadcastException(Exception e) {
            if (commandCallbacks == null) {
                return;
            }

            JavaUtils.log(TAG, "broadcastCommandCallback() - transactionId: {0}, exception: {1}",
                transactionId, e);

            RemoteCallbackList<ICacheCommandCallback> callbacks = commandCallbacks;

            try {
                int i = 0;
                int count = callbacks.beginBroadcast();

                for (; i < count; i++) {
                    if (cookie.equals(callbacks.getBroadcastCookie(i))) {
                        ICacheCommandCallback commandCallback = callbacks.getBroadcastItem(i);
                        commandCallback.onCatch(transactionId, new CacheServiceExceptionWrapper(e, null));
                        break;
                    }
                }
            } catch (Exception ex) {
                JavaUtils.log(TAG, "broadcastCommandCallback() - exception transactionId: {0}, exception: {1}",
                    transactionId, e);
                JavaUtils.eat(ex);
            } finally {

                try {
                    callbacks.finishBroadcast();
                } catch (Exception ignored) {
                    JavaUtils.eat(ignored);
                }

            }
        }
    }

    /**
     * Runs on binder threads. Each method checks its arguments, then posts the work to
     * mainHandler, so register, connect and command handling all run on the main thread in the
     * order they were posted.
     */
    class CacheBinder extends ICacheService.Stub {
        final String binderId;

        CacheBinder() {
            binderId = JavaUtils.getIdentityHashCode(this);
            JavaUtils.log(TAG, "CacheService({0}).Binder({1})", instanceId, binderId);
        }

        @Override
        public void register(final String cookie, final ICacheServiceCallback callback, final boolean reconnect) throws RemoteException {
            JavaUtils.log(TAG, "CacheService({0}).Binder.register({1}) - cookie: {2}, callback: {3}, cleanup: {4}",
                instanceId, binderId, cookie, callback, reconnect);

            // Calls with an empty cookie or a null callback are dropped before anything is posted,
            // and the caller gets no error.
            if (TextUtils.isEmpty(cookie) || callback == null) {
                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CacheService.this.register(cookie, callback, reconnect);
                }
            });
        }

        @Override
        public void unregister(final String cookie) throws RemoteException {
            JavaUtils.log(TAG, "CacheService({0}).Binder.unregister({1}) - cookie: {2}",
                instanceId, binderId, cookie);

            if (TextUtils.isEmpty(cookie)) {
                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CacheService.this.unregister(cookie);
                }
            });
        }

        /**
         * Takes no arguments to check and always posts the query. The answer comes back through
         * onUserCacheState on every service callback.
         */
        @Override
        public void requestUserCacheState() throws RemoteException {
            JavaUtils.log(TAG, "CacheService({0}).Binder.requestUserCacheState({1})",
                instanceId, binderId);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CacheService.this.requestUserCacheState();
                }
            });
        }

        @Override
        public void connect(final String cookie, final ICacheCommandCallback callback, final boolean reconnect) throws RemoteException {
            JavaUtils.log(TAG, "CacheService({0}).Binder.connect({1}) - cookie: {2}",
                instanceId, binderId, cookie);

            // Only the cookie is checked here. The callback goes to connect as it is.
            if (TextUtils.isEmpty(cookie)) {
                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CacheService.this.connect(cookie, callback, reconnect);
                }
            });
        }

        @Override
        public void dispatchCommand(final String cookie, final String transactionId, final CacheServiceFileWrapper fileWrapper) throws RemoteException {
            JavaUtils.log(TAG, "CacheService({0}).Binder.dispatchCommand({1}) - cookie: {2}, transactionId: {3}, fileWrapper: {4}",
                instanceId, binderId, cookie, transactionId, fileWrapper);

            // Empty ids or a missing wrapper drop the command without a reply.
            if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(transactionId) || fileWrapper == null) {
                return;
            }

            // The command is read from the wrapper's file on the DISK executor, keeping file reads
            // off the binder thread, and only the decoded command is posted to the main thread.
            ExecutorPool.DISK.execute(new Runnable() {
                @Override
                public void run() {
                    Object object = StoreUtils.loadObject(fileWrapper.file);

                    // Anything that does not load as a CacheCommand, including a null from
                    // loadObject, is logged and dropped. The client gets no begin, result or error
                    // notice for that transaction.
                    if (!(object instanceof CacheCommand)) {
                        JavaUtils.log(TAG, "CacheService({0}).Binder.dispatchCommand({1}) - object is not cacheCommand. object: {2}",
                            instanceId, binderId, object);
                        return;
                    }

                    final CacheCommand command = (CacheCommand) object;

                    // Dispatch is posted to the main thread, so commands run there one after
                    // another, in the order their files finished loading.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CacheService.this.dispatchCommand(cookie, transactionId, command);
                        }
                    });
                }
            });
        }
    }

}
