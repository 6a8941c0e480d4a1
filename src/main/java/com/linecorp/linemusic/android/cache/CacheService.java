package com.linecorp.linemusic.android.cache;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.database.CacheDatabaseAdapter;
import com.linecorp.linemusic.android.cache.database.OnMetadataDelete;
import com.linecorp.linemusic.android.cache.database.entity.MetadataFactory;
import com.linecorp.linemusic.android.cache.database.entity.MetadataTrack;
import com.linecorp.linemusic.android.cache.database.entity.ViewMetadataCount;
import com.linecorp.linemusic.android.framework.ConfigurationLoader;
import com.linecorp.linemusic.android.framework.InterprocessReceiver;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.database.DatabaseAccess;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.DownloadType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.purchase.PurchasedTrack;
import com.linecorp.linemusic.android.model.purchase.PurchasedTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TracksResponse;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.EOFException;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.CommandStore;
import unnamed.CommandTracker;

/**
 * The lifecycle brackets all shared state: onCreate builds the binder and hooks the user cache
 * events, and onDestroy stops the downloader, unhooks the events, kills both callback lists and
 * clears CommandStore.
 */
public class CacheService extends Service {

    /**
     * Besides tagging logs, TAG is the intent extra key under which the static senders put the
     * MessageUtils value that isFromCacheService compares.
     */
    public static final String TAG = "CacheService";

    /**
     * Action of the intent built by performSetNormalPlaylist; handleIntent routes it to
     * setNormalPlaylist.
     */
    public static final String ACTION_SET_NORMAL_PLAYLIST = "actionSetNormalPlaylist";

    /**
     * Volatile so that the double-checked lock in getComponentName hands other threads a fully
     * built ComponentName.
     */
    private static volatile ComponentName sSelfComponentName;

    public static ComponentName getComponentName() {
        // Double-checked locking: the lock is taken only while the name is still null, and the
        // second check stops two racing first callers from each building one.
        if (sSelfComponentName == null) {
            synchronized (CacheService.class) {
                if (sSelfComponentName == null) {
                    // Built from the application package and this class name, so buildExplicit
                    // targets this service and no other.
                    sSelfComponentName = new ComponentName(MusicApplication.getContext().getPackageName(),
                            CacheService.class.getName());
                }
            }
        }
        return sSelfComponentName;
    }

    /**
     * Asks the running or newly started service to shut down; forceExecute makes onStartCommand
     * run handleIntent at once, which calls shutDown.
     */
    public static void endOfService() {
        JavaUtils.log(TAG, "endOfService()");

        Intent intent = IntentHelper.buildExplicit(getComponentName(), Constants.ACTION_END_OF_USERCACHE_SERVICE);
        // Without this value under TAG, isFromCacheService rejects the intent and nothing happens.
        intent.putExtra(TAG, MessageUtils.get(28));
        intent.putExtra("forceExecute", true);
        // startService starts the service when it is not running, so an intent sent to a stopped
        // service creates it only to stop it again in shutDown.
        MusicApplication.getContext().startService(intent);
    }

    /**
     * Clears user cache files only when deleteUserCache is true; with false the intent still
     * reaches clearCaches, which then does nothing.
     */
    public static void requestClearCaches(boolean deleteUserCache) {
        JavaUtils.print(TAG, "requestClearCaches() - deleteUserCache: {0}", deleteUserCache);

        // The deleteUserCache extra is read back in clearCaches, defaulting to false when missing.
        Intent intent = IntentHelper.buildExplicit(getComponentName(), Constants.ACTION_CLEAR_CACHES);
        intent.putExtra(TAG, MessageUtils.get(28));
        intent.putExtra("deleteUserCache", deleteUserCache);
        intent.putExtra("forceExecute", true);
        MusicApplication.getContext().startService(intent);
    }

    /**
     * Sets the playlist's type to Playlist.Type.NORMAL in the cache database; a null or empty
     * playlistId makes setNormalPlaylist return without writing.
     */
    public static void performSetNormalPlaylist(String playlistId) {
        Intent intent = IntentHelper.buildExplicit(getComponentName(), ACTION_SET_NORMAL_PLAYLIST);
        intent.putExtra(TAG, MessageUtils.get(28));
        intent.putExtra("forceExecute", true);
        intent.putExtra("playlistId", playlistId);
        MusicApplication.getContext().startService(intent);
    }

    /**
     * Per-instance hash printed in every log line so that the lines of one service instance can be
     * told from those of a later one.
     */
    private final String identityHash = JavaUtils.getIdentityHashCode(this);

    /**
     * Created in onCreate, returned unchanged by every onBind and set to null in onDestroy.
     */
    private CacheBinder mBinder;
    /**
     * Created lazily by registerInternal, so every notify method that broadcasts to it first
     * returns when it is still null.
     */
    private RemoteCallbackList<ICacheDownloadCallback> mDownloadCallbacks;
    /**
     * Created lazily by connectInternal; entries are looked up by the cookie they were registered
     * with, and notifyCommandCallback only reaches the first entry whose cookie matches.
     */
    private RemoteCallbackList<ICacheCommandCallback> mCommandCallbacks;

    /**
     * Runs the cache database queries; results come back through the listener passed to each call,
     * not as return values.
     */
    final CacheDatabaseAdapter databaseAdapter = new CacheDatabaseAdapter();
    /**
     * The same manager instance receives mOnEventCallback in onCreate and performs the downloads
     * started by requestStartCacheDownload.
     */
    final UserCacheManager userCacheManager = UserCacheManager.getInstance();
    /**
     * Holds the ids of commands in flight: the binder adds an id before dispatching, the handlers
     * pass commandTracker.get(commandId) to the adapter, and a finally notification removes the
     * id.
     */
    final CommandTracker commandTracker = new CommandTracker();

    /**
     * Bitmask of downloader state, changed by set and clear steps in the handlers and sent whole
     * to each download callback by notifyDownloaderState; shutDown resets it to 0.
     */
    private volatile int mStateFlags = 0;

    @Override
    public void onCreate() {
        // Each trace begun here is closed by the endTrace at the end of the method.
        JavaUtils.beginTrace(getClass(), "onCreate");
        JavaUtils.log(TAG, "onCreate({0})", this.identityHash);

        super.onCreate();

        // Called before the binder is created, so no client call can reach the service until it
        // returns.
        ConfigurationLoader.tryAwaitLoading();

        // onBind hands out this binder, so it must exist before any client binds.
        mBinder = new CacheBinder();

        // From here on, events of the user cache manager update the database through
        // mOnEventCallback; onDestroy sets the callback back to null.
        userCacheManager.setOnEventCallback(mOnEventCallback);

        // Entries left in CommandStore by an earlier instance are dropped, so a dispatchCommand
        // can only find commands put after this point.
        CommandStore.getInstance().clear();

        JavaUtils.endTrace();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Runs on the main thread, as all Service lifecycle callbacks do.
        JavaUtils.beginTrace(getClass(), "onStartCommand");
        JavaUtils.print(TAG, "onStartCommand({0}) - intent: {1}, flags: {2}, startId: {3}",
                this.identityHash,
                intent,
                flags,
                startId);

        // Intents from the static helpers carry forceExecute and are handled inline; any other
        // intent, including a null one from a restart, is handed to MainThreadExecutor and handled
        // later, where a null intent is ignored.
        if (intent != null && intent.getBooleanExtra("forceExecute", false)) {
            handleIntent(intent);
        } else {
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {

                @Override
                public void run() {
                    handleIntent(intent);
                }

            }, null);
        }

        JavaUtils.endTrace();
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // a new intent is pending.
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        // A null intent yields a null action here, so the next check ends handling for it.
        final String action = intent == null ? null : intent.getAction();
        // Both conditions must hold: an action and the expected value under TAG; otherwise the
        // intent is ignored without any reply.
        if (action == null || !isFromCacheService(intent)) {
            return;
        }

        // Actions other than the three known ones fall through all branches and do nothing.
        if (Constants.ACTION_END_OF_USERCACHE_SERVICE.equals(action)) {
            shutDown();
        } else if (Constants.ACTION_CLEAR_CACHES.equals(action)) {
            this.clearCaches(intent);
        } else if (ACTION_SET_NORMAL_PLAYLIST.equals(action)) {
            this.setNormalPlaylist(intent);
        }
    }

    private boolean isFromCacheService(Intent intent) {
        final String nonce = intent.getStringExtra(TAG);
        // Comparing from the known value keeps a missing extra (null) a plain false rather than an
        // exception.
        return MessageUtils.get(28).equals(nonce);
    }

    /**
     * Stops any running download first so the cancellation is written and broadcast, then sends
     * interprocess code 13 before stopping the service.
     */
    private void shutDown() {
        stopCacheDownload(null, null, 0L);

        // Sends code 13 through InterprocessReceiver; the receiving side is outside this class.
        InterprocessReceiver.send(13);

        stopSelf();
        // Runs after stopSelf is requested, so the flags set by stopCacheDownload just above are
        // discarded and the service restarts from 0 if it keeps running.
        mStateFlags = 0;
    }

    private void clearCaches(Intent intent) {
        // The false default of getBooleanExtra makes a missing extra skip the deletion.
        if (intent != null && intent.getBooleanExtra("deleteUserCache", false)) {
            // Deletion results come back through mOnEventCallback, whose onDeleteAllUserCache
            // marks the tracks in the database and sends interprocess code 15.
            userCacheManager.asyncDeleteCacheAll(null);
        }
    }

    private void setNormalPlaylist(Intent intent) {
        final String playlistId = intent == null ? null : intent.getStringExtra("playlistId");
        // TextUtils.isEmpty treats null and the empty string alike, so neither reaches the
        // database.
        if (TextUtils.isEmpty(playlistId)) {
            return;
        }
        // Written without a listener or command tracker, so no client is told when the update
        // ends.
        databaseAdapter.updatePlaylistType(playlistId, Playlist.Type.NORMAL.code, null, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        JavaUtils.beginTrace(getClass(), "onBind");
        JavaUtils.log(TAG, "onBind({0}) - intent: {1}", this.identityHash, intent);

        JavaUtils.endTrace();
        // Every client gets the same binder; before onCreate or after onDestroy this would be
        // null.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        JavaUtils.beginTrace(getClass(), "onDestroy");
        JavaUtils.log(TAG, "onDestroy({0})", this.identityHash);

        // Runs while the download callbacks are still registered, so clients receive the
        // downloader state change from stopCacheDownload before the lists are killed below.
        stopCacheDownload(null, null, 0L);
        // Unhooked before the lists are killed so that late user cache events stop writing to the
        // database of a dying service.
        userCacheManager.setOnEventCallback(null);

        mBinder = null;
        if (mDownloadCallbacks != null) {
            try {
                // kill unregisters every callback and makes the list refuse later registrations; a
                // failure is swallowed so teardown continues.
                mDownloadCallbacks.kill();
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
            mDownloadCallbacks = null;
        }
        if (mCommandCallbacks != null) {
            try {
                mCommandCallbacks.kill();
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
            mCommandCallbacks = null;
        }

        // The same memory release onTrimMemory performs for TRIM_MEMORY_UI_HIDDEN.
        DatabaseAccess.releaseMemory();
        MetadataFactory.cleanCache();

        // Cleared again so pending commands and stored results do not outlive the service.
        CommandStore.getInstance().clear();

        super.onDestroy();

        JavaUtils.endTrace();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        JavaUtils.log(TAG, "onTrimMemory({0}) - level: {1}", this.identityHash, level);

        // Only three exact levels act: UI_HIDDEN releases both caches, BACKGROUND only
        // DatabaseAccess, COMPLETE only MetadataFactory; any other level, such as
        // TRIM_MEMORY_MODERATE, does nothing.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                DatabaseAccess.releaseMemory();
                MetadataFactory.cleanCache();
                break;

            case TRIM_MEMORY_BACKGROUND:
                DatabaseAccess.releaseMemory();
                break;

            case TRIM_MEMORY_COMPLETE:
                MetadataFactory.cleanCache();
                break;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        JavaUtils.log(TAG, "onTaskRemoved({0}) - rootIntent: {1}", this.identityHash, rootIntent);

        // Removing the app's task shuts the service down the same way the end-of-service intent
        // does.
        shutDown();
    }

    /**
     * Maps user cache events to database writes; each write runs with no cookie or command id, so
     * no command callback is notified.
     */
    private final AbstractUserCacheManager.OnEventCallback mOnEventCallback = new AbstractUserCacheManager.OnEventCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onBlockedUserCache(String musicId) {
            JavaUtils.log(TAG, "mOnEventCallback.onBlockedUserCache({0}) - musicId: {1}", identityHash, musicId);
            // A null cookie and command id make setTrackToBlocked use a plain listener and write
            // state 32 for this track.
            setTrackToBlocked(null, null, 0L, musicId);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onDeleteUserCache(String musicId) {
            JavaUtils.log(TAG, "mOnEventCallback.onDeleteUserCache({0}) - musicId: {1}", identityHash, musicId);
            // Writes state 16 for the track through the plain-listener path of setTrackToDeleted.
            setTrackToDeleted(null, null, 0L, musicId);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onDeleteAllUserCache() {
            JavaUtils.log(TAG, "mOnEventCallback.onDeleteAllUserCache({0})", identityHash);

            // The metadata cache is dropped before the state change so later reads go back to the
            // database.
            MetadataFactory.cleanCache();
            // Writes state 16, the value setTrackToDeleted writes, with a null track id, and sends
            // interprocess code 15 once the adapter reports a result.
            databaseAdapter.updateTrackState(null, 16, new SimpleOnResultListener<List<Object>>() {
                @Override
                public void onResult(DataParam param, @Nullable List<Object> result) {
                    super.onResult(param, result);
                    InterprocessReceiver.send(15);
                }
            }, null);
        }

        @Override
        public void onUpdateAlbumNames(String albumId, String albumTitle) {
            JavaUtils.log(TAG, "mOnEventCallback.onUpdateAlbumNames({0}) - album id/names: {1}/{2}",
                    identityHash,
                    albumId,
                    albumTitle);

            // Neither listener nor command tracker is passed, so the update runs without any
            // reply.
            databaseAdapter.updateAlbumNames(albumId, albumTitle, null, null);
        }

        @Override
        public void onUpdateImage(String mostPopularTrackId, Image image, List<Artist> artistList) {
            JavaUtils.log(TAG, "mOnEventCallback.onUpdateImage({0}) - album id/image: {1}/{2}, artistList: {3}",
                    identityHash,
                    mostPopularTrackId,
                    image,
                    artistList);

            // Passes the id, image and artist list straight through to the adapter without a
            // listener.
            databaseAdapter.updateImages(mostPopularTrackId, image, artistList, null, null);
        }

        @Override
        public void onUpdateTrackType(String musicId, boolean purchasedTrack) {
            JavaUtils.log(TAG, "mOnEventCallback.onUpdateTrack({0}) - musicId: {1}, purchased: {2}",
                    identityHash,
                    musicId,
                    purchasedTrack);

            // updateDownloadType takes parallel lists matched by index, so one id pairs with one
            // type.
            final List<String> musicIdList = Collections.singletonList(musicId);
            // A purchased track gets the PURCHASE download type and any other track the OFFLINE
            // type.
            final List<String> downloadTypeList = Collections.singletonList(purchasedTrack
                    ? DownloadType.PURCHASE.type
                    : DownloadType.OFFLINE.type);
            databaseAdapter.updateDownloadType(musicIdList, downloadTypeList, null, null);
        }
    };

    /**
     * Passed into the adapter's write calls so that when metadata rows are removed the matching
     * cached files go too: track caches through the user cache manager, album and artist
     * thumbnails on the disk executor.
     */
    final OnMetadataDelete metadataDeleteCallback = new OnMetadataDelete() {
        @Override
        public void onTrackDeleted(String trackId) {
            JavaUtils.log(TAG, "mOnMetadataDelete.onTrackDeleted({0}) - id: {1}",
                    identityHash,
                    trackId);

            // The second argument is false here and true in transformToBlockedTrack.
            userCacheManager.asyncDeleteCache(trackId, false);
        }

        @Override
        public void onAlbumDeleted(final String albumId) {
            JavaUtils.log(TAG, "mOnMetadataDelete.onAlbumDeleted({0}) - id: {1}",
                    identityHash,
                    albumId);

            // File work runs on ExecutorPool.DISK so the thread delivering the callback does not
            // wait on disk I/O.
            ExecutorPool.DISK.execute(new Runnable() {

                @Override
                public void run() {
                    // The path comes from CacheHelper; an empty one means there is no thumbnail to
                    // remove.
                    final String albumThumbFilePath = CacheHelper.getUserCacheAlbumThumbPath(albumId);
                    if (TextUtils.isEmpty(albumThumbFilePath)) {
                        return;
                    }
                    // handleDelete tolerates a file that no longer exists.
                    handleDelete(new File(albumThumbFilePath));
                }

            });
        }

        @Override
        public void onArtistDeleted(final String artistId) {
            JavaUtils.log(TAG, "mOnMetadataDelete.onArtistDeleted({0}) - id: {1}",
                    identityHash,
                    artistId);

            ExecutorPool.DISK.execute(new Runnable() {

                @Override
                public void run() {
                    final String artistThumbFilePath = CacheHelper.getUserCacheArtistThumbPath(artistId);
                    if (TextUtils.isEmpty(artistThumbFilePath)) {
                        return;
                    }
                    handleDelete(new File(artistThumbFilePath));
                }

            });
        }

        // Deletes one file: it is first renamed to the same path with an underscore appended and
        // the renamed file is deleted; when the rename fails the original is deleted directly.
        // Return values of delete are ignored.
        private void handleDelete(File file) {
            JavaUtils.log(TAG, "mOnGarbageDelete.handleDelete({0}) - file: {1}", identityHash, file);

            // A null or missing file ends the call, so deleting twice is harmless.
            if (file == null || !file.exists()) {
                return;
            }
            // For example, a thumbnail at cache/album/123.jpg is renamed to cache/album/123.jpg_
            // before removal.
            File tempFile = new File(file.getAbsolutePath() + "_");
            if (file.renameTo(tempFile)) {
                tempFile.delete();
            } else {
                file.delete();
            }
        }

    };

    // ============================================================
    // IPC
    // ============================================================

    protected void registerInternal(String cookie, ICacheDownloadCallback callback, boolean dumpFirst) {
        // Adds one download callback under the cookie, optionally throwing away all earlier ones,
        // and then resends the downloader state so the new listener starts with current flags.
        JavaUtils.log(TAG, "registerInternal({0}) - cookie: {1}, callback: {2}, cleanup: {3}",
                this.identityHash,
                cookie,
                callback,
                dumpFirst);

        RemoteCallbackList<ICacheDownloadCallback> tempList = null;
        // With dumpFirst the old list is detached from the field before it is emptied, so notify
        // methods running afterwards see either null or the new list.
        if (dumpFirst && mDownloadCallbacks != null) {
            tempList = mDownloadCallbacks;
            mDownloadCallbacks = null;

            // RemoteCallbackList only hands out its entries between beginBroadcast and
            // finishBroadcast, so the old entries are walked inside such a pair.
            int callbackCount = tempList.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                ICacheDownloadCallback cb = tempList.getBroadcastItem(i);
                Object callbackCookie = tempList.getBroadcastCookie(i);
                // On this plain RemoteCallbackList onCallbackDied has no effect of its own; the
                // kill below is what drops every entry.
                tempList.onCallbackDied(cb, callbackCookie);
            }
            tempList.finishBroadcast();
            tempList.kill();
        }

        // Reached after a dump or on the first registration; otherwise the existing list keeps its
        // callbacks and gains this one.
        if (mDownloadCallbacks == null) {
            mDownloadCallbacks = new RemoteCallbackList<ICacheDownloadCallback>();
        }

        try {
            // The cookie is stored with the callback so unregisterInternal can find it; a failure
            // is logged and swallowed, and the state refresh below still runs.
            mDownloadCallbacks.register(callback, cookie);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        // stopped is false, so this clears 0x1000, notifies, and after the downloader query sets
        // or clears 0x100.
        updateDownloaderState2(false, null);
    }

    /**
     * Recomputes the downloader flags in two steps: a first notification with the stop bits
     * adjusted right away, and a second after the downloader list is read, followed by the
     * optional runnable.
     */
    private void updateDownloaderState2(final boolean stopped, final Runnable runnable) {
        JavaUtils.log(TAG, "updateDownloaderState({0}) - stopped: {1}, runnable: {2}",
                this.identityHash,
                stopped,
                runnable);

        // After a stop, the four bits that startCacheDownload2 and stopCacheDownload set (0x200,
        // 0x800, 0x2000, 0x4000) are cleared together.
        if (stopped) {
            mStateFlags &= ~0x200;
            mStateFlags &= ~0x800;
            mStateFlags &= ~0x2000;
            mStateFlags &= ~0x4000;
        } else {
            // Without a stop, only 0x1000 is cleared; it may be set again below only when stopped
            // is true.
            mStateFlags &= ~0x1000;
        }
        // This first notification goes out before the query, so clients see the cleared bits at
        // once.
        notifyDownloaderState(mStateFlags);

        // The same query getDownloader and requestDownloadState use, with null and true as its
        // first two arguments.
        databaseAdapter.selectDownloaderView(null, true, new SimpleOnResultListener<List<Track>>() {
            @Override
            public void onResult(DataParam param, @Nullable List<Track> result) {
                super.onResult(param, result);

                JavaUtils.log(TAG, "updateDownloaderState({0}) - runnable: {1}, result.size: {2}",
                        identityHash,
                        runnable,
                        result == null ? null : result.size());

                // An empty or null downloader list sets 0x100 and a non-empty one clears it, so
                // clients can tell an empty queue from this bit alone.
                if (result == null || result.isEmpty()) {
                    mStateFlags |= 0x100;
                } else {
                    mStateFlags &= ~0x100;
                }
                if (stopped) {
                    // CacheState.isDownloaderEmpty is asked on the flags just updated; when it
                    // holds, 0x1000 is set without looking at the tracks.
                    if (CacheState.isDownloaderEmpty(mStateFlags)) {
                        mStateFlags |= 0x1000;
                    } else {
                        // Otherwise 0x1000 is set only when there is no active ticket and every
                        // listed track is non-null with isPurchased() false.
                        int size = result == null ? 0 : result.size();
                        if (size > 0) {
                            // Counts non-null tracks whose isPurchased() is false; a null entry is
                            // skipped, so a list holding one can never match size. For example
                            // three unpurchased tracks give 3 == size 3 and set 0x1000, but one
                            // purchased track among them gives 2 and leaves the flags as they are.
                            int purchasedTrackCount = 0;
                            for (Track item : result) {
                                if (item == null) {
                                    continue;
                                }
                                if (item.isPurchased()) {
                                    continue;
                                }
                                purchasedTrackCount++;
                            }
                            boolean availableActiveTicket = UserManager.getInstance().isAvailableActiveTicket();
                            if (!availableActiveTicket && size == purchasedTrackCount) {
                                mStateFlags |= 0x1000;
                            }
                        }
                    }
                }
                // Second notification, now carrying 0x100 and, after a stop, possibly 0x1000.
                notifyDownloaderState(mStateFlags);

                // The runnable runs only after the second notification, on the thread delivering
                // the query result.
                if (runnable != null) {
                    runnable.run();
                }
            }

        }, null);
    }

    /**
     * Removes the first download callback registered under the cookie; a missing list or unknown
     * cookie leaves everything unchanged.
     */
    protected void unregisterInternal(String cookie) {
        JavaUtils.log(TAG, "unregisterInternal({0}) - cookie: {1}",
                this.identityHash,
                cookie);

        if (mDownloadCallbacks == null) {
            return;
        }

        try {
            // The entries are walked inside a broadcast because RemoteCallbackList only exposes
            // cookies during one.
            final int callbackCount = mDownloadCallbacks.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                // The binder rejects empty cookies before this point, so cookie is not null here.
                if (cookie.equals(mDownloadCallbacks.getBroadcastCookie(i))) {
                    ICacheDownloadCallback callback = mDownloadCallbacks.getBroadcastItem(i);
                    JavaUtils.log(TAG, "unregisterInternal({0}) - unregister callback: {1}", identityHash, callback);

                    // Only the first match is removed; the loop stops at once.
                    mDownloadCallbacks.unregister(callback);
                    break;
                }
            }
            // Skipped if an exception was thrown above, since it sits inside the same try.
            mDownloadCallbacks.finishBroadcast();
        } catch (Exception e) {
            JavaUtils.eat(e);
        }
    }

    /**
     * Adds one command callback under the cookie, optionally dropping all earlier ones first;
     * unlike registerInternal it keeps an existing callback for the same cookie and sends no
     * state.
     */
    protected void connectInternal(String cookie, ICacheCommandCallback callback, boolean dumpFirst) {
        JavaUtils.log(TAG, "connectInternal({0}) - cookie: {1}, callback: {2}, cleanup: {3}",
                this.identityHash,
                cookie,
                callback,
                dumpFirst);

        RemoteCallbackList<ICacheCommandCallback> tempList = null;
        // The same dump sequence as in registerInternal: detach, walk inside a broadcast, finish,
        // kill.
        if (dumpFirst && mCommandCallbacks != null) {
            tempList = mCommandCallbacks;
            mCommandCallbacks = null;

            int callbackCount = tempList.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                ICacheCommandCallback cb = tempList.getBroadcastItem(i);
                Object callbackCookie = tempList.getBroadcastCookie(i);
                tempList.onCallbackDied(cb, callbackCookie);
            }
            tempList.finishBroadcast();
            tempList.kill();
        }

        if (mCommandCallbacks == null) {
            mCommandCallbacks = new RemoteCallbackList<ICacheCommandCallback>();
        }

        // Looking up by cookie first keeps at most one command callback per cookie, which
        // notifyCommandCallback relies on when it stops at the first match.
        ICacheCommandCallback cacheCommandCallback = findCommandCallback(cookie);
        // A reconnect with the same cookie keeps the earlier callback; the new callback object is
        // not registered.
        if (cacheCommandCallback != null) {
            JavaUtils.log(TAG, "connectInternal({0}) - already connect. cacheCommandCallback: {1}", identityHash, cacheCommandCallback);
        } else {
            try {
                // A failed registration is swallowed, so later notifications for this cookie find
                // nothing and are dropped.
                mCommandCallbacks.register(callback, cookie);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }
    }

    /**
     * Returns the command callback registered under the cookie, or null when there is none or the
     * list has not been created.
     */
    private ICacheCommandCallback findCommandCallback(String cookie) {
        if (mCommandCallbacks == null) {
            return null;
        }

        // The finally block runs even when the loop returns early, so every beginBroadcast here is
        // closed by finishBroadcast.
        try {
            final int callbackCount = mCommandCallbacks.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                if (cookie.equals(mCommandCallbacks.getBroadcastCookie(i))) {
                    return mCommandCallbacks.getBroadcastItem(i);
                }
            }
        } catch (Exception e) {
            JavaUtils.eat(e);
        } finally {
            try {
                // finishBroadcast is wrapped on its own so a failure there cannot replace the
                // return value with an exception.
                mCommandCallbacks.finishBroadcast();
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

        return null;
    }

    /**
     * Runs on the main thread after the binder has added commandId to commandTracker; a code with
     * no case does nothing and sends no notification.
     */
    protected void dispatchBinderCommand(String cookie,
                                         String commandId,
                                         long timestamp,
                                         CacheCommand cacheCommand) {
        JavaUtils.log(TAG, "dispatchBinderCommand({0}) - cookie: {1}, commandId: {2}, timestamp: {3,number,#}, cacheCommand: {4}",
                this.identityHash,
                cookie,
                commandId,
                timestamp,
                cacheCommand);

        // Command codes as carried by CacheCommand.command
        switch (cacheCommand.command) {
            case 1:
                this.startCacheDownload2(cookie, commandId, timestamp);
                break;

            case 2:
                this.stopCacheDownload(cookie, commandId, timestamp);
                break;

            case 3:
                // Only the first track of the list is downloaded, so a temp download command must
                // carry a non-empty track list.
                this.startTempCacheDownload(cacheCommand.trackList.get(0));
                break;

            case 4:
                this.cancelTempCacheDownload();
                break;

            case 25:
                // Codes 25 to 27 filter the tracks of one album, artist or playlist by the state
                // bits in cacheCommand.stateFlags.
                this.getTrackOfAlbum(cookie, commandId, timestamp, cacheCommand.stateFlags, cacheCommand.album);
                break;

            case 26:
                this.getTrackOfArtist(cookie, commandId, timestamp, cacheCommand.stateFlags, cacheCommand.artist);
                break;

            case 27:
                this.getTrackOfPlaylist(cookie, commandId, timestamp, cacheCommand.stateFlags, cacheCommand.playlist);
                break;

            case 10:
                // cacheCommand.count is passed as the limit of the page; offset and count are
                // strings and parsed later by TrackHelper.
                this.getTrack(cookie, commandId, timestamp, cacheCommand.stateFlags, cacheCommand.trackId, cacheCommand.offset, cacheCommand.count, cacheCommand.searchKeyword, cacheCommand.orderType);
                break;

            case 11:
                this.getTrackCount(cookie, commandId, timestamp, cacheCommand.stateFlags, cacheCommand.searchKeyword);
                break;

            case 12:
                this.getAlbum(cookie, commandId, timestamp, cacheCommand.searchKeyword);
                break;

            case 13:
                this.getArtist(cookie, commandId, timestamp, cacheCommand.searchKeyword);
                break;

            case 14:
                this.getPlaylist(cookie, commandId, timestamp, cacheCommand.searchKeyword);
                break;

            case 23:
                this.getDownloader(cookie, commandId, timestamp);
                break;

            case 24:
                this.requestDownloadState(cookie, commandId, timestamp);
                break;

            case 100:
                // With startCacheDownload set, a successful write goes on to start the downloader
                // under the same command.
                this.putTrack(cookie,
                        commandId,
                        timestamp,
                        cacheCommand.trackList,
                        cacheCommand.startCacheDownload);
                break;

            case 102:
                this.putPlaylist(cookie,
                        commandId,
                        timestamp,
                        cacheCommand.playlist,
                        cacheCommand.trackList,
                        cacheCommand.startCacheDownload);
                break;

            case 210:
                // Codes 210 to 213 all delete by id list and stop the downloader first.
                this.deleteTrack(cookie, commandId, timestamp, cacheCommand.deleteIdList);
                break;

            case 211:
                this.deleteAlbum(cookie, commandId, timestamp, cacheCommand.deleteIdList);
                break;

            case 212:
                this.deleteArtist(cookie, commandId, timestamp, cacheCommand.deleteIdList);
                break;

            case 213:
                this.deletePlaylist(cookie, commandId, timestamp, cacheCommand.deleteIdList);
                break;

            case 202:
                // Codes 202 to 204 rewrite ordering and removals; the ordered list and the delete
                // list are passed through unchanged.
                this.updatePlaylistList(cookie,
                        commandId,
                        timestamp,
                        cacheCommand.orderedIdList,
                        cacheCommand.deleteIdList);
                break;

            case 203:
                this.updatePlaylistTrack(cookie,
                        commandId,
                        timestamp,
                        cacheCommand.playlist,
                        cacheCommand.orderedIdList,
                        cacheCommand.deleteIdList);
                break;

            case 204:
                this.updateDownloader(cookie,
                        commandId,
                        timestamp,
                        cacheCommand.orderedIdList,
                        cacheCommand.deleteIdList);
                break;

            case 401:
                // Codes 401 and 400 write track states 16 and 32 respectively, the same writes
                // mOnEventCallback makes without a command.
                this.setTrackToDeleted(cookie, commandId, timestamp, cacheCommand.trackId);
                break;

            case 400:
                this.setTrackToBlocked(cookie, commandId, timestamp, cacheCommand.trackId);
                break;

            case 406:
                // cacheCommand.orderType sets only the read order of the deleted tracks before
                // they are put back.
                this.restoreDeletedTrack(cookie, commandId, timestamp, cacheCommand.orderType);
                break;

            case 407:
                this.transformToBlockedTrack(cookie,
                        commandId,
                        timestamp,
                        cacheCommand.deleteIdList);
                break;

            case 405:
                this.updateLegacyTrack(cookie, commandId, timestamp);
                break;

            case 500:
                // Codes 500 to 503 read database summaries; only 503 stores a value that the
                // client can read.
                this.getMetaTrackState(cookie, commandId, timestamp);
                break;

            case 501:
                this.getMetaTrackMinVersion(cookie, commandId, timestamp);
                break;

            case 502:
                this.getMetaCount(cookie, commandId, timestamp);
                break;

            case 503:
                this.getMetaOfflineTrackId(cookie, commandId, timestamp);
                break;

            default:
                break;
        }
    }

    // ============================================================
    // Handlers
    // ============================================================

    final void startCacheDownload2(final String cookie, final String commandId, final long timestamp) {
        // Starts the downloader: sets the flags, reads the downloader list, and then either starts
        // the first track (active ticket) or first confirms purchases for the whole list with the
        // server. Without a cookie or command id it runs for internal callers with a plain
        // listener; otherwise progress is reported to the client.
        JavaUtils.log(TAG, "startCacheDownload({0}) - commandId: {1}, timestamp: {2,number,#}, stateFlags downloader: {3}",
                this.identityHash,
                commandId,
                timestamp,
                JavaUtils.getHexCode(mStateFlags));

        // Starting from 0x4800, which stopCacheDownload leaves, these steps give 0x2200, plus
        // 0x8000 when CacheState.isDownloaderStop holds on the intermediate flags.
        mStateFlags |= 0x200;
        mStateFlags &= ~0x100;
        mStateFlags &= ~0x400;
        mStateFlags &= ~0x800;
        mStateFlags &= ~0x1000;
        // The stop check runs after 0x800 is cleared, so it sees the flags already partly set for
        // the start.
        if (CacheState.isDownloaderStop(mStateFlags)) {
            mStateFlags |= 0x8000;
            mStateFlags |= 0x2000;
        } else {
            mStateFlags |= 0x2000;
        }
        // 0x4000, set by stopCacheDownload, is cleared last in both branches.
        mStateFlags &= ~0x4000;
        // Clients learn of the start before the query runs.
        notifyDownloaderState(mStateFlags);

        // Read once and captured by the listeners below, so the branch taken after the query
        // matches the ticket state at start time.
        final boolean availableActiveTicket = UserManager.getInstance().isAvailableActiveTicket();

        SimpleOnResultListener<List<Track>> listener;
        // Internal callers, such as continueDownloadQueue and putTrack with no cookie, arrive here
        // with both values empty.
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(commandId)) {
            listener = new SimpleOnResultListener<List<Track>>() {
                @Override
                public void onResult(DataParam param, @Nullable List<Track> result) {
                    super.onResult(param, result);

                    if (result == null || result.isEmpty()) {
                        updateDownloaderState2(true, null);
                        return;
                    }

                    // With a ticket only the first track starts; the next one is chosen again when
                    // UserCacheCallback.onFinally runs.
                    if (availableActiveTicket) {
                        requestStartCacheDownload(result.get(0));
                    } else {
                        // Without a ticket every listed track is sent to the server, whose answer
                        // decides the download type of each.
                        requestConfirmPurchaseTrack2(null, null, 0L, result);
                    }
                }

            };
        } else {
            // SINGLE reports try, success and finally from this listener; PRE reports only try on
            // success, leaving success and finally to the POST listener in
            // performConfirmedStartCacheDownload2.
            final ListenerMode mode = availableActiveTicket ?
                    ListenerMode.SINGLE :
                    ListenerMode.PRE;
            listener = new CommandResultListener<List<Track>>(cookie,
                    commandId,
                    timestamp,
                    mode) {

                @Override
                protected <V extends Serializable> V toSerializable(List<Track> result) throws Exception {
                    // An empty list still runs updateDownloaderState2 with stopped true, and the
                    // listener then reports success in SINGLE mode and nothing more in PRE mode.
                    if (result == null || result.isEmpty()) {
                        updateDownloaderState2(true, null);
                        return null;
                    }

                    if (availableActiveTicket) {
                        requestStartCacheDownload(result.get(0));
                    } else {
                        requestConfirmPurchaseTrack2(cookie, commandId, timestamp, result);
                    }
                    return null;
                }

            };
        }
        // The second argument is true only when there is no active ticket.
        databaseAdapter.selectDownloaderView(null, !availableActiveTicket, listener, null);
    }

    /**
     * Starts the download of one track unless a download is already running, the downloader is no
     * longer requested or has stopped, or the settings forbid offline downloads.
     */
    private void requestStartCacheDownload(final Track item) {
        JavaUtils.log(TAG, "requestStartCacheDownload({0}) - item: {1}, stateFlags downloader: {2}",
                this.identityHash,
                item,
                JavaUtils.getHexCode(mStateFlags));

        // A non-empty progress track id means a download is running; this returns without changing
        // the flags, and the running download's onFinally picks the next track.
        if (!TextUtils.isEmpty(userCacheManager.getProgressTrackId())) {
            JavaUtils.log(TAG, "requestStartCacheDownload({0}) - is ongoing. skip.", this.identityHash);
            return;
        }

        // Clearing 0x2000 and 0x4000 here drops the pending start and stop marks so clients see a
        // settled state.
        if (!CacheState.isDownloaderRequest(mStateFlags) || CacheState.isDownloaderStop(mStateFlags)) {
            JavaUtils.log(TAG, "requestStartCacheDownload({0}) - downloader is stopped. skip.", this.identityHash);
            mStateFlags &= ~0x2000;
            mStateFlags &= ~0x4000;
            notifyDownloaderState(mStateFlags);
            return;
        }

        // When settings forbid offline downloads, 0x200 is also cleared and 0x400 set, the bit
        // onDownloadFailed sets too.
        if (!SettingsManager.canDownloadOffline()) {
            mStateFlags &= ~0x2000;
            mStateFlags &= ~0x4000;
            mStateFlags &= ~0x200;
            mStateFlags |= 0x400;
            notifyDownloaderState(mStateFlags);
            return;
        }

        // A new UserCacheCallback per track, so its completed field starts false; the track title
        // becomes the label sent with errors.
        this.userCacheManager.makeCache(item.id,
                null,
                null,
                new UserCacheCallback(item.title));
    }

    /**
     * Sends the ids of the downloader tracks to the purchase-confirmation API and, on an answer,
     * hands it with the same id list to handleConfirmedPurchaseTrack2.
     */
    private void requestConfirmPurchaseTrack2(final String cookie,
                                              final String commandId,
                                              final long timestamp,
                                              List<Track> result) {
        JavaUtils.log(TAG, "requestConfirmPurchaseTrack({0}) - commandId: {1}, timestamp: {2,number,#}, list: {3}",
                this.identityHash,
                commandId,
                timestamp,
                result);

        // The ids keep the order of result, so the download types built later line up with them
        // index by index.
        final int size = result.size();
        final List<String> ids = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ids.add(result.get(i).id);
        }

        // setAllErrorSkip(true) is passed with the id array as content.
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.CONFIRM_PURCHASED_TRACK)
                .setContent(ids.toArray(new String[0]))
                .setAllErrorSkip(true)
                .create();
        SimpleOnResultListener<PurchasedTrackResponse> listener;
        // The internal path carries nothing into the next step; the command path keeps the cookie,
        // id and timestamp for it.
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(commandId)) {
            listener = new SimpleOnResultListener<PurchasedTrackResponse>() {
                @Override
                public void onResult(DataParam param, @Nullable PurchasedTrackResponse result) {
                    super.onResult(param, result);
                    // A missing response or missing result ends the chain here with no further
                    // write or download.
                    if (result == null || result.result == null) {
                        return;
                    }
                    handleConfirmedPurchaseTrack2(null, null, 0L, result.result, ids);
                }

            };
        } else {
            // SILENT sends no try or success, so only a failure, with fail and finally, reaches
            // the client from this step.
            listener = new CommandResultListener<PurchasedTrackResponse>(cookie,
                    commandId,
                    timestamp,
                    ListenerMode.SILENT) {

                @Override
                protected <V extends Serializable> V toSerializable(PurchasedTrackResponse result) throws Exception {
                    if (result == null || result.result == null) {
                        return null;
                    }
                    handleConfirmedPurchaseTrack2(cookie,
                            commandId,
                            timestamp,
                            result.result,
                            ids);
                    return null;
                }

            };
        }
        // The answer arrives on the listener; this call does not return it.
        DataProvider.query(new ApiAccess(), apiParam, listener);
    }

    /**
     * Applies the server's answer: updates the user's ticket and purchase state, writes a download
     * type for every downloader track, then continues with performConfirmedStartCacheDownload2.
     */
    private void handleConfirmedPurchaseTrack2(final String cookie,
                                               final String commandId,
                                               final long timestamp,
                                               PurchasedTrack purchasedTrack,
                                               List<String> downloaderTrackIdList) {
        JavaUtils.log(TAG, "handleConfirmedPurchaseTrack({0}) - commandId: {1}, timestamp: {2,number,#}, purchasedTrack: {3}, downloaderTrackIdList: {4}",
                this.identityHash,
                commandId,
                timestamp,
                purchasedTrack,
                downloaderTrackIdList);

        final UserManager manager = UserManager.getInstance();

        // The ticket is updated before the next step, which reads isAvailableActiveTicket again.
        manager.updateActiveTicket(purchasedTrack.activeTicket);
        manager.updatePurchasableInfo(purchasedTrack.onSubscription,
                purchasedTrack.newFreeTrialPurchasable,
                purchasedTrack.accountHold,
                purchasedTrack.accountHoldProductId);

        // An empty or missing id array becomes null, which makes every track OFFLINE below.
        final List<String> purchasableTrackIdList =
                purchasedTrack.trackIds == null || purchasedTrack.trackIds.length == 0 ?
                        null :
                        Arrays.asList(purchasedTrack.trackIds);

        // Builds a type list parallel to the downloader ids. For example ids [a, b, c] with server
        // trackIds [b] give [OFFLINE, PURCHASE, OFFLINE].
        final int size = downloaderTrackIdList.size();
        final List<String> downloadTypes = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            downloadTypes.add(purchasableTrackIdList == null ?
                    DownloadType.OFFLINE.type :
                    purchasableTrackIdList.contains(downloaderTrackIdList.get(i)) ?
                            DownloadType.PURCHASE.type :
                            DownloadType.OFFLINE.type);
        }

        SimpleOnResultListener<List<Object>> listener;
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(commandId)) {
            listener = new SimpleOnResultListener<List<Object>>() {
                @Override
                public void onResult(DataParam param, @Nullable List<Object> result) {
                    super.onResult(param, result);

                    // A null write result stops the chain; the downloader is not started.
                    if (result == null) {
                        return;
                    }

                    performConfirmedStartCacheDownload2(null, null, 0L);
                }

            };
        } else {
            // SILENT again, so this step reports to the client only on failure.
            listener = new CommandResultListener<List<Object>>(cookie,
                    commandId,
                    timestamp,
                    ListenerMode.SILENT) {

                @Override
                protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                    if (result == null) {
                        return null;
                    }

                    performConfirmedStartCacheDownload2(cookie,
                            commandId,
                            timestamp);
                    return null;
                }

            };
        }

        // The types are written by index against the id list, which is why both lists must have
        // the same order and length.
        databaseAdapter.updateDownloadType(downloaderTrackIdList,
                downloadTypes,
                listener,
                commandTracker.get(commandId));
    }

    /**
     * Reads the downloader list again after the download types are written and starts its first
     * track; an empty list stops the downloader. UserCacheCallback also calls this for the next
     * track when there is no active ticket.
     */
    final void performConfirmedStartCacheDownload2(final String cookie,
                                                   final String commandId,
                                                   final long timestamp) {
        JavaUtils.log(TAG, "performConfirmedStartCacheDownload({0}) - commandId: {1}, timestamp: {2,number,#}",
                this.identityHash,
                commandId,
                timestamp);

        // The two listeners differ only in reporting: the command one uses POST, which sends
        // success and finally and so closes a command opened in PRE mode.
        SimpleOnResultListener<List<Track>> listener;
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(commandId)) {
            listener = new SimpleOnResultListener<List<Track>>() {
                @Override
                public void onResult(DataParam param, @Nullable List<Track> result) {
                    super.onResult(param, result);

                    if (result == null || result.isEmpty()) {
                        updateDownloaderState2(true, null);
                        return;
                    }

                    requestStartCacheDownload(result.get(0));
                }

            };
        } else {
            // POST sends no try, since the client received it from the first listener of the
            // chain.
            listener = new CommandResultListener<List<Track>>(cookie,
                    commandId,
                    timestamp,
                    ListenerMode.POST) {

                @Override
                protected <V extends Serializable> V toSerializable(List<Track> result) throws Exception {
                    if (result == null || result.isEmpty()) {
                        updateDownloaderState2(true, null);
                        return null;
                    }

                    requestStartCacheDownload(result.get(0));
                    return null;
                }

            };
        }

        final UserManager userManager = UserManager.getInstance();
        final boolean availableActiveTicket = userManager.isAvailableActiveTicket();
        // Without an active ticket the query gets DownloadType.PURCHASE.type as its first
        // argument; with one it gets null, as startCacheDownload2 passes.
        final String ticketType = availableActiveTicket ?
                null :
                DownloadType.PURCHASE.type;
        // The second argument is false here, unlike startCacheDownload2 without a ticket.
        databaseAdapter.selectDownloaderView(ticketType,
                false,
                listener,
                commandTracker.get(commandId));
    }

    /**
     * Stops the downloader: sets the stop flags, cancels the running download if there is one, and
     * drives its listener by hand through try, then fail or result, then finally.
     */
    private void stopCacheDownload(String cookie, String commandId, long timestamp) {
        JavaUtils.log(TAG, "stopCacheDownload({0}) - commandId: {1}, timestamp: {2,number,#}, stateFlags downloader: {3}",
                this.identityHash,
                commandId,
                timestamp,
                JavaUtils.getHexCode(mStateFlags));

        // After these two steps 0x200 is clear and 0x800 set; the stop check below sees them.
        mStateFlags &= ~0x200;
        mStateFlags |= 0x800;
        // Read before 0x4000 is set, so a stop already in progress is detected by
        // CacheState.isDownloaderStop rather than by this call's own marks.
        final boolean stopped = CacheState.isDownloaderStop(mStateFlags);
        mStateFlags &= ~0x2000;
        mStateFlags |= 0x4000;
        // Clients see the stop at once, even if no download was running.
        notifyDownloaderState(mStateFlags);

        DataProvider.OnResultListener<Object> listener;
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(commandId)) {
            // The internal path, used by shutDown, onDestroy and interceptDownloader, gets a
            // listener that reports to no one.
            listener = new SimpleOnResultListener<>();
        } else {
            listener = new CommandResultListener<Object>(cookie,
                    commandId,
                    timestamp,
                    ListenerMode.SINGLE) {

                @Override
                protected <V extends Serializable> V toSerializable(Object result) throws Exception {
                    return null; // No implement.
                }

            };
        }
        // There is no query to deliver these calls, so the method calls them itself in the order a
        // query would.
        listener.onTry(null);

        // An empty id means no user cache download is running.
        final String trackId = userCacheManager.getProgressTrackId();
        if (stopped || TextUtils.isEmpty(trackId)) {
            // An earlier stop or no running download reports failure with an EOFException, which
            // the command listener stores in CommandStore for the client.
            listener.onFail(null, new EOFException());
        } else {
            // The cancel is sent to the manager first; the database is then marked right away with
            // an AccessCancelException rather than waiting for onDownloadCanceled.
            userCacheManager.cancelLastDownloadCache();
            databaseAdapter.completeTrackDownload(trackId,
                    new AccessCancelException(trackId),
                    metadataDeleteCallback,
                    null);
            // A result of null is passed; the command listener stores the null that its
            // toSerializable returns.
            listener.onResult(null, null);
        }
        // Called in both branches, so the client always receives finally and the command id leaves
        // commandTracker.
        listener.onFinally(null);
    }

    /**
     * Starts a download through TempUserCacheManager, which writes nothing to the cache database;
     * events reach the download callbacks through TempCacheCallback.
     */
    private void startTempCacheDownload(final Track item) {
        JavaUtils.log(TAG, "startTempCacheDownload({0}) - item: {1}",
                this.identityHash,
                item);

        // Throws if the command carried a null track, since item.id is read at once.
        final String trackId = item.id;
        TempUserCacheManager.getInstance().makeCache(trackId,
                null,
                null,
                new TempCacheCallback(item));
    }

    /**
     * Cancels through TempUserCacheManager only; no command notifications are sent for it.
     */
    private void cancelTempCacheDownload() {
        TempUserCacheManager.getInstance().cancelLastDownloadCache();
    }

    private void getTrackOfAlbum(final String cookie, final String commandId, final long timestamp, int stateFlags, Album album) {
        JavaUtils.log(TAG, "getTrackOfAlbum({0}) - commandId: {1}, timestamp: {2,number,#}, stateFlags: {3}, album: {4}",
                this.identityHash,
                commandId,
                timestamp,
                JavaUtils.getHexCode(stateFlags),
                album);

        // The state bits from the command filter the album's tracks; SINGLE sends try, success and
        // finally, and the result is copied into a serializable list for CommandStore.
        databaseAdapter.selectTrackOfAlbum(stateFlags,
                album,
                new CommandResultListener<List<Track>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<Track> result) throws Exception {
                        // A null list is stored as null.
                        return (V) TrackHelper.toSerializable(result);
                    }

                },
                commandTracker.get(commandId));
    }

    private void getTrackOfArtist(final String cookie, final String commandId, final long timestamp, int stateFlags, Artist artist) {
        JavaUtils.log(TAG, "getTrackOfArtist({0}) - commandId: {1}, timestamp: {2,number,#}, stateFlags: {3}, artist: {4}",
                this.identityHash,
                commandId,
                timestamp,
                JavaUtils.getHexCode(stateFlags),
                artist);

        // Same pattern as getTrackOfAlbum, with the artist as the filter.
        databaseAdapter.selectTrackOfArtist(stateFlags,
                artist,
                new CommandResultListener<List<Track>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<Track> result) throws Exception {
                        return (V) TrackHelper.toSerializable(result);
                    }

                },
                commandTracker.get(commandId));
    }

    private void getTrackOfPlaylist(final String cookie, final String commandId, final long timestamp, int stateFlags, Playlist playlist) {
        JavaUtils.log(TAG, "getTrackOfPlaylist({0}) - commandId: {1}, timestamp: {2,number,#}, stateFlags: {3}, playlist: {4}",
                this.identityHash,
                commandId,
                timestamp,
                JavaUtils.getHexCode(stateFlags),
                playlist);

        // Same pattern as getTrackOfAlbum, with the playlist as the filter.
        databaseAdapter.selectTrackOfPlaylist(stateFlags,
                playlist,
                new CommandResultListener<List<Track>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<Track> result) throws Exception {
                        return (V) TrackHelper.toSerializable(result);
                    }

                },
                commandTracker.get(commandId));
    }

    private void getTrack(final String cookie,
                          final String commandId,
                          final long timestamp,
                          int stateFlags,
                          String musicId,
                          final String offset,
                          final String limit,
                          String searchKeyword,
                          CacheCommand.OrderType orderType) {
        JavaUtils.log(TAG, "getTrack({0}) - commandId: {1}, timestamp: {2,number,#}, stateFlags: {3}, trackId: {4}, offset: {5}, count: {6}, searchKeyword: {7}, orderType: {8}",
                this.identityHash,
                commandId,
                timestamp,
                JavaUtils.getHexCode(stateFlags),
                musicId,
                offset,
                limit,
                searchKeyword,
                orderType);

        // A missing order type falls back to DESC.
        final MetadataTrack.OrderType order = this.toMetadataOrderType(orderType);
        // The adapter answers with a batch of lists: the tracks, then the matching count, then the
        // total count, which TrackHelper turns into one page.
        databaseAdapter.selectTrackWithCount(stateFlags,
                offset,
                limit,
                searchKeyword,
                musicId,
                order,
                new CommandResultListener<List<List<Object>>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<List<Object>> result) throws Exception {
                        // offset and limit are passed on so the page can work out its next cursor.
                        return (V) TrackHelper.toSerializable(result, offset, limit);
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Maps the command's order to the database order: ALPHABET and ASC keep their meaning, while
     * null and any other value give DESC.
     */
    private MetadataTrack.OrderType toMetadataOrderType(CacheCommand.OrderType orderType) {
        return orderType == null ?
                MetadataTrack.OrderType.DESC :
                orderType == CacheCommand.OrderType.ALPHABET ?
                        MetadataTrack.OrderType.ALPHABET :
                        orderType == CacheCommand.OrderType.ASC ?
                                MetadataTrack.OrderType.ASC :
                                MetadataTrack.OrderType.DESC;
    }

    private void getTrackCount(final String cookie, final String commandId, final long timestamp, int stateFlags, String searchKeyword) {
        JavaUtils.log(TAG, "getTrackCount({0}) - commandId: {1}, timestamp: {2,number,#}, stateFlags: {3}, searchKeyword: {4}",
                this.identityHash,
                commandId,
                timestamp,
                JavaUtils.getHexCode(stateFlags),
                searchKeyword);

        // The second argument is null here; only the state bits and the search keyword filter the
        // count.
        databaseAdapter.selectTrackCount(stateFlags,
                null,
                searchKeyword,
                new CommandResultListener<List<MetadataTrack.Count>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<MetadataTrack.Count> result) throws Exception {
                        // CountHelper turns the count rows into plain integers for CommandStore.
                        return (V) CountHelper.toSerializable(result);
                    }

                },
                commandTracker.get(commandId));
    }

    private void getAlbum(final String cookie, final String commandId, final long timestamp, String searchKeyword) {
        JavaUtils.log(TAG, "getAlbum({0}) - commandId: {1}, timestamp: {2,number,#}, searchKeyword: {3}",
                this.identityHash,
                commandId,
                timestamp,
                searchKeyword);

        // Albums are filtered by the keyword only; the list is copied for CommandStore.
        databaseAdapter.selectMetadataAlbum(searchKeyword,
                new CommandResultListener<List<Album>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<Album> result) throws Exception {
                        return (V) AlbumHelper.toSerializable(result);
                    }

                },
                commandTracker.get(commandId));
    }

    private void getArtist(final String cookie, final String commandId, final long timestamp, String searchKeyword) {
        JavaUtils.log(TAG, "getArtist({0}) - commandId: {1}, timestamp: {2,number,#}, searchKeyword: {3}",
                this.identityHash,
                commandId,
                timestamp,
                searchKeyword);

        // Same pattern as getAlbum, for artists.
        databaseAdapter.selectMetadataArtist(searchKeyword,
                new CommandResultListener<List<Artist>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<Artist> result) throws Exception {
                        return (V) ArtistHelper.toSerializable(result);
                    }

                },
                commandTracker.get(commandId));
    }

    private void getPlaylist(final String cookie, final String commandId, final long timestamp, String searchKeyword) {
        JavaUtils.log(TAG, "getPlaylist({0}) - commandId: {1}, timestamp: {2,number,#}, searchKeyword: {3}",
                this.identityHash,
                commandId,
                timestamp,
                searchKeyword);

        // Same pattern as getAlbum, for playlists.
        databaseAdapter.selectMetadataPlaylist(searchKeyword,
                new CommandResultListener<List<Playlist>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<Playlist> result) throws Exception {
                        return (V) PlaylistHelper.toSerializable(result);
                    }

                },
                commandTracker.get(commandId));
    }

    private void getDownloader(final String cookie, final String commandId, final long timestamp) {
        JavaUtils.log(TAG, "getDownloader({0}) - commandId: {1}, timestamp: {2,number,#}",
                this.identityHash,
                commandId,
                timestamp);

        // getDownloader and requestDownloadState run the same query with the same conversion; only
        // the command code that leads here differs.
        databaseAdapter.selectDownloaderView(null, true,
                new CommandResultListener<List<Track>>(cookie,
                        commandId,
                        timestamp, ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<Track> result) throws Exception {
                        return (V) TrackHelper.toSerializable(result);
                    }

                },
                commandTracker.get(commandId));
    }

    private void requestDownloadState(final String cookie, final String commandId, final long timestamp) {
        JavaUtils.log(TAG, "requestDownloadState({0}) - commandId: {1}, timestamp: {2,number,#}",
                this.identityHash,
                commandId,
                timestamp);

        // The same downloader query used by getDownloader, stored as a plain track list.
        databaseAdapter.selectDownloaderView(null, true,
                new CommandResultListener<List<Track>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<Track> result) throws Exception {
                        return (V) TrackHelper.toSerializable(result);
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Inserts or updates tracks and, when asked, starts the downloader under the same command once
     * the write has a result.
     */
    private void putTrack(final String cookie,
                          final String commandId,
                          final long timestamp,
                          List<Track> trackList,
                          final boolean startCacheDownload) {
        JavaUtils.log(TAG, "putTrack({0}) - commandId: {1}, timestamp: {2,number,#}, trackList.size: {3}, startCacheDownload: {4}",
                this.identityHash,
                commandId,
                timestamp,
                trackList == null ? -1 : trackList.size(),
                startCacheDownload);

        // The put, update, delete and state-change handlers all clear the metadata cache before
        // writing so later reads go back to the database.
        MetadataFactory.cleanCache();

        // metadataDeleteCallback lets the adapter remove cached files for metadata that the write
        // drops.
        databaseAdapter.insertOrUpdateTrack(trackList,
                metadataDeleteCallback,
                new CommandResultListener<List<Object>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                        if (result == null) {
                            return null;
                        }
                        // startCacheDownload2 gets the same cookie and command id, so the client
                        // receives that listener's notifications for this id after this listener's
                        // own success and finally.
                        if (startCacheDownload) {
                            startCacheDownload2(cookie, commandId, timestamp);
                        }
                        return null;
                    }

                },
                commandTracker.get(commandId));
    }

    private void putPlaylist(final String cookie,
                             final String commandId,
                             final long timestamp,
                             Playlist playlist,
                             List<Track> trackList,
                             final boolean startCacheDownload) {
        JavaUtils.log(TAG, "putPlaylist({0}) - commandId: {1}, timestamp: {2,number,#}, playlist: {3}, trackList.size: {4}, startCacheDownload: {5}",
                this.identityHash,
                commandId,
                timestamp,
                playlist,
                trackList == null ? -1 : trackList.size(),
                startCacheDownload);

        MetadataFactory.cleanCache();

        // The playlist is passed along with its tracks to the two-argument form of
        // insertOrUpdateTrack.
        databaseAdapter.insertOrUpdateTrack(playlist,
                trackList,
                metadataDeleteCallback,
                new CommandResultListener<List<Object>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                        if (result == null) {
                            return null;
                        }
                        // Same follow-up as in putTrack: a non-null write result with the flag set
                        // starts the downloader under this command.
                        if (startCacheDownload) {
                            startCacheDownload2(cookie, commandId, timestamp);
                        }
                        return null;
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Stops the downloader if needed, rewrites the playlist list from the ordered and deleted ids,
     * and stores the deleted ids as one comma-joined string.
     */
    private void updatePlaylistList(final String cookie, final String commandId, final long timestamp, List<String> orderedIdList, final List<String> deleteIdList) {
        JavaUtils.log(TAG, "updatePlaylistList({0}) - commandId: {1}, timestamp: {2,number,#}, orderIdList: {3}, deleteIdList: {4}",
                this.identityHash,
                commandId,
                timestamp,
                orderedIdList,
                deleteIdList);

        MetadataFactory.cleanCache();

        // The downloader is stopped before the write and is not restarted by this method.
        this.interceptDownloader();
        databaseAdapter.updatePlaylistList(orderedIdList,
                deleteIdList,
                metadataDeleteCallback,
                new CommandResultListener<List<Object>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                        // For example deleted ids [p1, p2] are stored as "p1,p2"; a null list
                        // stores null.
                        return (V) (deleteIdList == null ? null : TextUtils.join(",", deleteIdList));
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Stops the downloader when CacheState reports it ongoing, requested or due to restart; it is
     * called before every list-changing write.
     */
    private void interceptDownloader() {
        JavaUtils.log(TAG, "interceptDownloader({0}) - stateFlags downloader: {1}",
                this.identityHash,
                JavaUtils.getHexCode(mStateFlags));

        if (CacheState.isDownloaderOnGoing(mStateFlags) ||
                CacheState.isDownloaderRequest(mStateFlags) ||
                CacheState.isDownloaderRestart(mStateFlags)) {
            JavaUtils.log(TAG, "interceptDownloader({0}) - intercepted.", this.identityHash);
            // Uses the internal stop path, so no command notification is sent for this stop.
            stopCacheDownload(null, null, 0L);
        }
    }

    /**
     * Stops the downloader if needed and rewrites one playlist's track order, passing
     * annulledIdList as the delete list.
     */
    private void updatePlaylistTrack(final String cookie, final String commandId, final long timestamp, Playlist playlist, List<String> orderedIdList, final List<String> annulledIdList) {
        JavaUtils.log(TAG, "updatePlaylistList({0}) - commandId: {1}, timestamp: {2,number,#}, playlist: {3}, orderIdList: {4}, deleteIdList: {5}",
                this.identityHash,
                commandId,
                timestamp,
                playlist,
                orderedIdList,
                annulledIdList);

        MetadataFactory.cleanCache();

        this.interceptDownloader();
        // The stored value is null; the client receives only notifications.
        databaseAdapter.updatePlaylistTrack(playlist,
                orderedIdList,
                annulledIdList,
                metadataDeleteCallback,
                new CommandResultListener<List<Object>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                        return null; // No implement.
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Stops the downloader if needed, then rewrites the downloader order and removals; nothing is
     * stored for the client.
     */
    private void updateDownloader(final String cookie, final String commandId, final long timestamp, List<String> orderIdList, final List<String> deleteIdList) {
        JavaUtils.log(TAG, "updateDownloader({0}) - commandId: {1}, timestamp: {2,number,#}, orderIdList: {3}, deleteIdList: {4}",
                this.identityHash,
                commandId,
                timestamp,
                orderIdList,
                deleteIdList);

        MetadataFactory.cleanCache();

        this.interceptDownloader();
        databaseAdapter.updateDownloader(orderIdList,
                deleteIdList,
                metadataDeleteCallback,
                new CommandResultListener<List<Object>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                        return null; // No implement.
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Deletes tracks by id after stopping the downloader; metadataDeleteCallback removes their
     * cached files.
     */
    private void deleteTrack(final String cookie, final String commandId, final long timestamp, final List<String> deleteIdList) {
        JavaUtils.log(TAG, "deleteTrack({0}) - commandId: {1}, timestamp: {2,number,#}, deleteIdList: {3}",
                this.identityHash,
                commandId,
                timestamp,
                deleteIdList);

        MetadataFactory.cleanCache();

        this.interceptDownloader();
        databaseAdapter.deleteTrack(deleteIdList,
                metadataDeleteCallback,
                new CommandResultListener<List<Object>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                        return null; // No implement.
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Deletes albums by id; album thumbnails are removed on the disk executor through
     * metadataDeleteCallback.
     */
    private void deleteAlbum(final String cookie, final String commandId, final long timestamp, final List<String> deleteIdList) {
        JavaUtils.log(TAG, "deleteAlbum({0}) - commandId: {1}, timestamp: {2,number,#}, deleteIdList: {3}",
                this.identityHash,
                commandId,
                timestamp,
                deleteIdList);

        MetadataFactory.cleanCache();

        this.interceptDownloader();
        databaseAdapter.deleteAlbum(deleteIdList,
                metadataDeleteCallback,
                new CommandResultListener<List<Object>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                        return null; // No implement.
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Deletes artists by id; artist thumbnails are removed the same way as album ones.
     */
    private void deleteArtist(final String cookie, final String commandId, final long timestamp, final List<String> deleteIdList) {
        JavaUtils.log(TAG, "deleteArtist({0}) - commandId: {1}, timestamp: {2,number,#}, deleteIdList: {3}",
                this.identityHash,
                commandId,
                timestamp,
                deleteIdList);

        MetadataFactory.cleanCache();

        this.interceptDownloader();
        databaseAdapter.deleteArtist(deleteIdList,
                metadataDeleteCallback,
                new CommandResultListener<List<Object>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                        return null; // No implement.
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Deletes playlists by id after stopping the downloader.
     */
    private void deletePlaylist(final String cookie, final String commandId, final long timestamp, final List<String> deleteIdList) {
        JavaUtils.log(TAG, "deletePlaylist({0}) - commandId: {1}, timestamp: {2,number,#}, deleteIdList: {3}",
                this.identityHash,
                commandId,
                timestamp,
                deleteIdList);

        MetadataFactory.cleanCache();

        this.interceptDownloader();
        databaseAdapter.deletePlaylist(deleteIdList,
                metadataDeleteCallback,
                new CommandResultListener<List<Object>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                        return null; // No implement.
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Writes track state 32 for one track; reached from command code 400 and, without a cookie,
     * from onBlockedUserCache.
     */
    private void setTrackToBlocked(String cookie, String commandId, long timestamp, String musicId) {
        JavaUtils.log(TAG, "setTrackToBlocked({0}) - commandId: {1}, timestamp: {2,number,#}, trackId: {3}",
                this.identityHash,
                commandId,
                timestamp,
                musicId);

        MetadataFactory.cleanCache();

        SimpleOnResultListener<List<Object>> listener;
        // Without a cookie or command id a plain listener is used and nobody is notified.
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(commandId)) {
            listener = new SimpleOnResultListener<>();
        } else {
            listener = new CommandResultListener<List<Object>>(cookie,
                    commandId,
                    timestamp,
                    ListenerMode.SINGLE) {

                @Override
                protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                    return null; // No implement.
                }

            };
        }
        databaseAdapter.updateTrackState(musicId,
                32,
                listener,
                commandTracker.get(commandId));
    }

    /**
     * Writes track state 16 for one track; reached from command code 401 and, without a cookie,
     * from onDeleteUserCache.
     */
    private void setTrackToDeleted(String cookie, String commandId, long timestamp, String musicId) {
        JavaUtils.log(TAG, "setTrackToDeleted({0}) - commandId: {1}, timestamp: {2,number,#}, trackId: {3}",
                this.identityHash,
                commandId,
                timestamp,
                musicId);

        MetadataFactory.cleanCache();

        SimpleOnResultListener<List<Object>> listener;
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(commandId)) {
            listener = new SimpleOnResultListener<>();
        } else {
            listener = new CommandResultListener<List<Object>>(cookie,
                    commandId,
                    timestamp,
                    ListenerMode.SINGLE) {

                @Override
                protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                    return null; // No implement.
                }

            };
        }
        databaseAdapter.updateTrackState(musicId,
                16,
                listener,
                commandTracker.get(commandId));
    }

    /**
     * Finds tracks through selectTrackIdWithVersion with argument 1 and asks the server about
     * them, closing the command itself when there are none.
     */
    private void updateLegacyTrack(final String cookie,
                                   final String commandId,
                                   final long timestamp) {
        JavaUtils.log(TAG, "updateLegacyTrack({0}) - commandId: {1}, timestamp: {2,number,#}",
                this.identityHash,
                commandId,
                timestamp);

        MetadataFactory.cleanCache();

        // PRE keeps the command open. It is closed here with success and finally when no rows are
        // found, or further on by requestUpdateMetadata or handleTrackBlocked.
        databaseAdapter.selectTrackIdWithVersion(1,
                new CommandResultListener<List<String>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.PRE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<String> result) throws Exception {
                        // A null or empty list ends the chain here.
                        if (result == null || result.isEmpty()) {
                            // Sending success and then finally by hand closes the command, since a
                            // PRE listener sends neither after a result.
                            notifyCommandCallback(cookie, commandId, timestamp, 2);
                            notifyCommandCallback(cookie, commandId, timestamp, 4);
                            return null;
                        }
                        // The command stays open; requestUpdateMetadata or handleTrackBlocked
                        // closes it.
                        requestUpdateMetadata(cookie, commandId, timestamp, result);
                        return null;
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Fetches tracks by id from the POST_GET_TRACKS API; returned dimmed tracks are written back,
     * and ids the server did not return go to handleTrackBlocked.
     */
    final void requestUpdateMetadata(final String cookie, final String commandId, final long timestamp, final List<String> list) {
        JavaUtils.log(TAG, "requestUpdateMetadata({0}) - commandId: {1}, timestamp: {2,number,#}, list: {3}",
                this.identityHash,
                commandId,
                timestamp,
                list);

        // The request content is the id array in list order.
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.POST_GET_TRACKS)
                .setContent(list.toArray(new String[list.size()]))
                .setAllErrorSkip(true)
                .create();
        // SILENT keeps the command open on success; on failure the listener sends fail and then
        // finally, which closes it.
        final SimpleOnResultListener<TracksResponse> listener = new CommandResultListener<TracksResponse>(cookie,
                commandId,
                timestamp,
                ListenerMode.SILENT) {

            @Override
            protected <V extends Serializable> V toSerializable(TracksResponse result) throws Exception {
                // Ids the server did not return are found by comparing the request list with the
                // reply. Returned tracks that TrackHelper.findBlocked keeps are written back
                // without starting a download. Only ids that are missing go to
                // handleTrackBlocked, and otherwise the command is closed here.
                final List<Track> trackList = result == null || result.result == null || result.result.trackMap == null ? null : new ArrayList<>(result.result.trackMap.values());
                // For example a request [a, b, c] answered with tracks a and c gives [b].
                final List<String> notFoundList = TrackHelper.findNotFoundIds(list, trackList);
                if (trackList != null && !trackList.isEmpty()) {
                    List<Track> blockedList = TrackHelper.findBlocked(trackList);
                    // putTrack runs with no cookie, so its listener notifies no client and it
                    // starts no download.
                    putTrack(null, null, 0L, blockedList, false);
                }

                // Example: when b is missing, b goes to handleTrackBlocked; when nothing is
                // missing, success and finally are sent here.
                if (notFoundList != null && !notFoundList.isEmpty()) {
                    handleTrackBlocked(cookie, commandId, timestamp, notFoundList);
                } else {
                    notifyCommandCallback(cookie, commandId, timestamp, 2);
                    notifyCommandCallback(cookie, commandId, timestamp, 4);
                }
                return null;
            }

        };
        DataProvider.query(new ApiAccess(), apiParam, listener);
    }

    final void handleTrackBlocked(final String cookie, final String commandId, final long timestamp, final List<String> notFoundIdList) {
        JavaUtils.log(TAG, "handleTrackBlocked({0}) - commandId: {1}, timestamp: {2,number,#}, notFoundIdList: {3}",
                this.identityHash,
                commandId,
                timestamp,
                notFoundIdList);

        // Writes version 3 for the missing ids; the POST listener then sends success and finally,
        // ending the command begun in updateLegacyTrack.
        databaseAdapter.updateTrackVersion(notFoundIdList,
                3,
                new CommandResultListener<List<Object>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.POST) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<Object> result) throws Exception {
                        // The stored value lists the ids, for example "b" or "b,d".
                        return (V) TextUtils.join(",", notFoundIdList);
                    }

                },
                commandTracker.get(commandId));
    }

    private void restoreDeletedTrack(final String cookie,
                                     final String commandId,
                                     final long timestamp,
                                     CacheCommand.OrderType orderType) {
        JavaUtils.log(TAG, "restoreDeletedTrack({0}) - commandId: {1}, timestamp: {2,number,#}, orderType: {3}",
                this.identityHash,
                commandId,
                timestamp,
                orderType);

        // As with the other writers, the metadata cache is cleared first.
        MetadataFactory.cleanCache();

        // The downloader is stopped before deleted tracks are put back.
        this.interceptDownloader();
        // The order only affects the order in which deleted tracks are read before they are put
        // back.
        final MetadataTrack.OrderType order = this.toMetadataOrderType(orderType);
        // State 16 is the same state setTrackToDeleted writes. Those tracks are re-put under the
        // caller's command, and putTrack closes it. An empty result closes the command at once.
        databaseAdapter.selectTrack(16,
                null,
                null,
                null,
                null,
                order,
                new CommandResultListener<List<Track>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.PRE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<Track> result) throws Exception {
                        // An empty result closes the command by hand with success and finally,
                        // since PRE sends neither.
                        if (result == null || result.isEmpty()) {
                            notifyCommandCallback(cookie, commandId, timestamp, 2);
                            notifyCommandCallback(cookie, commandId, timestamp, 4);
                            return null;
                        }
                        // The client receives this listener's try, then putTrack's own try,
                        // success and finally for the same command id.
                        putTrack(cookie, commandId, timestamp, result, false);
                        return null;
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Calls asyncDeleteCache with true for each id, then completes its listener by hand with a
     * null result; success is reported as soon as the calls return.
     */
    private void transformToBlockedTrack(final String cookie,
                                         final String commandId,
                                         final long timestamp,
                                         List<String> deleteIdList) {
        JavaUtils.log(TAG, "transformToBlockedTrack({0}) - commandId: {1}, timestamp: {2,number,#}, deleteIdList: {3}",
                this.identityHash,
                commandId,
                timestamp,
                deleteIdList);

        MetadataFactory.cleanCache();

        DataProvider.OnResultListener<Object> listener;
        // Without a cookie or command id a plain listener is used.
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(commandId)) {
            listener = new SimpleOnResultListener<>();
        } else {
            listener = new CommandResultListener<Object>(cookie,
                    commandId,
                    timestamp,
                    ListenerMode.SINGLE) {

                @Override
                protected <V extends Serializable> V toSerializable(Object result) throws Exception {
                    return null; // No implement.
                }

            };
        }

        // Throws when deleteIdList is null; an empty list makes no calls and still reports
        // success.
        for (int i = 0, size = deleteIdList.size(); i < size; i++) {
            final String trackId = deleteIdList.get(i);
            UserCacheManager.getInstance().asyncDeleteCache(trackId, true);
        }

        // The listener is driven in the order try, result, finally, as stopCacheDownload does.
        listener.onTry(null);
        listener.onResult(null, null);
        listener.onFinally(null);
    }

    private void getMetaTrackState(final String cookie, final String commandId, final long timestamp) {
        JavaUtils.log(TAG, "getMetaTrackState({0}) - commandId: {1}, timestamp: {2,number,#}",
                this.identityHash,
                commandId,
                timestamp);

        // Nothing is stored for the state groups: toSerializable returns null, and the client only
        // receives try, success and finally.
        databaseAdapter.selectTrackStateGroup(
                new CommandResultListener<List<MetadataTrack.StateGroup>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<MetadataTrack.StateGroup> result) throws Exception {
                        return null; // No implement.
                    }

                },
                commandTracker.get(commandId));
    }

    private void getMetaTrackMinVersion(final String cookie, final String commandId, final long timestamp) {
        JavaUtils.log(TAG, "getMetaTrackMinVersion({0}) - commandId: {1}, timestamp: {2,number,#}",
                this.identityHash,
                commandId,
                timestamp);

        // Like getMetaTrackState, this stores null for the version groups.
        databaseAdapter.selectTrackVersionGroup(
                new CommandResultListener<List<MetadataTrack.VersionGroup>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<MetadataTrack.VersionGroup> result) throws Exception {
                        return null; // No implement.
                    }

                },
                commandTracker.get(commandId));
    }

    private void getMetaCount(final String cookie, final String commandId, final long timestamp) {
        JavaUtils.log(TAG, "getMetaCount({0}) - commandId: {1}, timestamp: {2,number,#}",
                this.identityHash,
                commandId,
                timestamp);

        // Like getMetaTrackState, this stores null for the counts.
        databaseAdapter.selectMetadataCount(
                new CommandResultListener<List<ViewMetadataCount>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @Override
                    protected <V extends Serializable> V toSerializable(List<ViewMetadataCount> result) throws Exception {
                        return null; // No implement.
                    }

                },
                commandTracker.get(commandId));
    }

    private void getMetaOfflineTrackId(final String cookie, final String commandId, final long timestamp) {
        JavaUtils.log(TAG, "getMetaOfflineTrackId({0}) - commandId: {1}, timestamp: {2,number,#}",
                this.identityHash,
                commandId,
                timestamp);

        // Unlike the other summary reads, the ids are kept, joined into one comma-separated
        // string.
        databaseAdapter.selectMetadataOfflineTrackId(
                new CommandResultListener<List<String>>(cookie,
                        commandId,
                        timestamp,
                        ListenerMode.SINGLE) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected <V extends Serializable> V toSerializable(List<String> result) throws Exception {
                        // For example ids [t1, t2] are stored as "t1,t2"; a null result stores
                        // null.
                        return (V) (result == null ? null : TextUtils.join(",", result));
                    }

                },
                commandTracker.get(commandId));
    }

    /**
     * Stores the converted result of an access for the command and reports its progress
     * to the command callback registered under the cookie, depending on the mode.
     */
    abstract class CommandResultListener<T> extends SimpleOnResultListener<T> {

        /**
         * Cookie selects which connected command callback hears about this command.
         */
        final String cookie;
        final String commandId;
        /**
         * commandId and timestamp together are the key under which the result or exception is
         * stored in CommandStore.
         */
        final long timestamp;
        /**
         * Decides which of try, success and finally this listener sends on its own; failure always
         * sends fail and finally.
         */
        final ListenerMode mode;

        /**
         * Set by onFail; after that, onResult and onFinally send success and finally whatever the
         * mode.
         */
        boolean error;

        /**
         * The cookie and command id may be null, for example when putTrack is called internally;
         * notifyCommandCallback then sends nothing.
         */
        CommandResultListener(String cookie, String commandId, long timestamp, ListenerMode mode) {
            this.cookie = cookie;
            this.commandId = commandId;
            this.timestamp = timestamp;
            this.mode = mode;
        }

        /**
         * Final so subclasses cannot change the order of notifications; only SINGLE and PRE send
         * try.
         */
        @Override
        public final void onTry(DataParam param) {
            super.onTry(param);

            switch (mode) {
                case SINGLE:
                case PRE:
                    notifyCommandCallback(cookie, commandId, timestamp, 1);
                    break;
                default:
                    break;
            }
        }

        /**
         * Converts the query result to a value for CommandStore and may start the next step of a
         * chain; a thrown exception turns the result into a failure.
         */
        protected abstract <V extends Serializable> V toSerializable(T result) throws Exception;

        @Override
        public final void onResult(DataParam param, T result) {
            super.onResult(param, result);

            try {
                // Any follow-up step started inside toSerializable runs before success is stored
                // and sent.
                Serializable value = this.toSerializable(result);
                // The value is stored under the same key the client used to put the command, so
                // the client can read it after success.
                CommandStore.getInstance().put(commandId, timestamp, value);

                // error is true only if onFail already ran on this listener; success is then still
                // sent.
                if (error) {
                    notifyCommandCallback(cookie, commandId, timestamp, 2);
                } else {
                    // PRE and SILENT send nothing on success, leaving the command open for a later
                    // listener to close.
                    switch (mode) {
                        case SINGLE:
                        case POST:
                            notifyCommandCallback(cookie, commandId, timestamp, 2);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                JavaUtils.eat(e);
                // The exception is stored in place of the value and the client receives fail;
                // finally follows when onFinally runs.
                onFail(param, e);
            }
        }

        @Override
        public final void onFail(DataParam param, @NonNull Exception e) {
            super.onFail(param, e);

            // Set before notifying so a later onFinally sends finally even in PRE or SILENT mode.
            error = true;
            // All four modes are listed, so every failure stores the exception and sends fail.
            switch (mode) {
                case SINGLE:
                case PRE:
                case SILENT:
                case POST:
                    CommandStore.getInstance().put(commandId, timestamp, e);
                    notifyCommandCallback(cookie, commandId, timestamp, 3);
                    break;
                default:
                    break;
            }
        }

        /**
         * Closes the command for SINGLE and POST, or for any mode after a failure;
         * notifyCommandCallback then removes the id from commandTracker.
         */
        @Override
        public final void onFinally(DataParam param) {
            super.onFinally(param);

            if (error) {
                notifyCommandCallback(cookie, commandId, timestamp, 4);
            } else {
                switch (mode) {
                    case SINGLE:
                    case POST:
                        notifyCommandCallback(cookie, commandId, timestamp, 4);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Sends one of four notifications to the command callback connected under the cookie: 1 try, 2
     * success, 3 fail, 4 finally. Synchronized with the other notify methods because a
     * RemoteCallbackList cannot start a broadcast while another is open on it.
     */
    private synchronized void notifyCommandCallback(String cookie, String commandId, long timestamp, int type) {
        // Empty cookie or command id means an internal call, so there is no client to notify.
        if (mCommandCallbacks == null || TextUtils.isEmpty(cookie) || TextUtils.isEmpty(commandId)) {
            return;
        }
        try {
            final int callbackCount = mCommandCallbacks.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                // Only the first callback with this cookie is notified; connectInternal keeps at
                // most one per cookie.
                if (cookie.equals(mCommandCallbacks.getBroadcastCookie(i))) {
                    ICacheCommandCallback callback = mCommandCallbacks.getBroadcastItem(i);
                    switch (type) {
                        case 1:
                            callback.onTry(commandId, timestamp);
                            break;
                        case 2:
                            callback.onSuccess(commandId, timestamp);
                            break;
                        case 3:
                            callback.onFail(commandId, timestamp);
                            break;
                        case 4:
                            callback.onFinally(commandId, timestamp);
                            // The command id leaves commandTracker only when finally is delivered
                            // to a matching callback.
                            commandTracker.remove(commandId);
                            break;
                        default:
                            break;
                    }
                    // Stops the scan after the first matching cookie, whether or not the type was
                    // known.
                    break;
                }
            }
        } catch (Exception e) {
            JavaUtils.eat(e);
        } finally {
            try {
                // Closed in finally so a failed remote call cannot leave the broadcast open and
                // block the next one.
                mCommandCallbacks.finishBroadcast();
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }
    }

    /**
     * Sends the whole flag word to every download callback.
     */
    private synchronized void notifyDownloaderState(int stateFlags) {
        if (mDownloadCallbacks == null) {
            return;
        }

        // Kept in a local so finishBroadcast closes the same list that was opened, even if
        // registerInternal replaces the field meanwhile.
        RemoteCallbackList<ICacheDownloadCallback> list = mDownloadCallbacks;
        try {
            final int callbackCount = list.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                final ICacheDownloadCallback callback = list.getBroadcastItem(i);
                callback.onDownloader(stateFlags);
            }
        } catch (Exception e) {
            JavaUtils.eat(e);
        } finally {
            try {
                list.finishBroadcast();
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }
    }

    /**
     * Sends a track event to every download callback; in this class type 4 marks a start, 1 a
     * finished download and 64 a cancel.
     */
    private synchronized void notifyDownloadTrack(int type, String trackId) {
        if (mDownloadCallbacks == null) {
            return;
        }

        RemoteCallbackList<ICacheDownloadCallback> list = mDownloadCallbacks;
        try {
            final int callbackCount = list.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                final ICacheDownloadCallback callback = list.getBroadcastItem(i);
                callback.onDownloadTrack(type, trackId);
            }
        } catch (Exception e) {
            JavaUtils.eat(e);
        } finally {
            try {
                list.finishBroadcast();
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }
    }

    /**
     * current and total carry the percentage and byte count from the cache manager's progress
     * callback.
     */
    private synchronized void notifyProgressTrack(int type, String trackId, int current, int total) {
        if (mDownloadCallbacks == null) {
            return;
        }

        RemoteCallbackList<ICacheDownloadCallback> list = mDownloadCallbacks;
        try {
            final int callbackCount = list.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                final ICacheDownloadCallback callback = list.getBroadcastItem(i);
                callback.onProgressTrack(type, trackId, current, total);
            }
        } catch (Exception e) {
            JavaUtils.eat(e);
        } finally {
            try {
                list.finishBroadcast();
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }
    }

    /**
     * The exception travels to clients inside a CacheExceptionWrapper together with the label,
     * which is the track title for both callback classes.
     */
    private synchronized void notifyErrorTrack(int type, String trackId, Exception exception, String label) {
        if (mDownloadCallbacks == null) {
            return;
        }

        RemoteCallbackList<ICacheDownloadCallback> list = mDownloadCallbacks;
        try {
            final int callbackCount = list.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                final ICacheDownloadCallback callback = list.getBroadcastItem(i);
                callback.onErrorTrack(type, trackId, new CacheExceptionWrapper(exception, label));
            }
        } catch (Exception e) {
            JavaUtils.eat(e);
        } finally {
            try {
                list.finishBroadcast();
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }
    }

    /**
     * Tracks one user cache download, writes its outcome to the database, broadcasts it, and on
     * finally either moves to the next track or settles the downloader flags.
     */
    class UserCacheCallback extends AbstractCacheManager.OnCallback {

        /**
         * Holds the track title given by requestStartCacheDownload and is sent as the label of
         * error events, not as a command cookie.
         */
        final String cookie;
        /**
         * Decides the next step in onFinally: true continues the queue, false stops it unless a
         * restart is pending.
         */
        boolean completed;

        private UserCacheCallback(String cookie) {
            this.cookie = cookie;
        }

        @Override
        public void onTry(String trackId) {
            super.onTry(trackId);
            JavaUtils.log(TAG, "UserCacheCallback({0}).onTry() - musicId: {1}", identityHash, trackId);

            // Marks the track as downloading in the database before clients hear about it.
            databaseAdapter.tryTrackDownload(trackId, null);
            notifyDownloadTrack(4, trackId);
        }

        @Override
        public void onProgress(String trackId, int percentage, int totalBytes) {
            super.onProgress(trackId, percentage, totalBytes);

            notifyProgressTrack(4, trackId, percentage, totalBytes);
        }

        @Override
        public void onDownloaded(String trackId, String filePath) {
            super.onDownloaded(trackId, filePath);
            JavaUtils.log(TAG, "UserCacheCallback({0}).onDownloaded() - musicId: {1}",
                    identityHash,
                    trackId);

            // A null exception marks the download as complete; metadataDeleteCallback handles any
            // metadata the adapter drops.
            databaseAdapter.completeTrackDownload(trackId,
                    null,
                    metadataDeleteCallback,
                    null);
            // Set so onFinally fetches the next track.
            completed = true;
            notifyDownloadTrack(1, trackId);
        }

        @Override
        public void onDownloadCanceled(String trackId) {
            super.onDownloadCanceled(trackId);
            JavaUtils.log(TAG, "UserCacheCallback({0}).onDownloadCanceled() - musicId: {1}",
                    identityHash,
                    trackId);

            // The database gets the same cancel marker stopCacheDownload writes.
            databaseAdapter.completeTrackDownload(trackId,
                    new AccessCancelException(trackId),
                    metadataDeleteCallback,
                    null);
            // A cancel never continues the queue on its own; only a pending restart does.
            completed = false;
            // The same flag change as the start of stopCacheDownload, so a cancel from the manager
            // looks like a stop to clients.
            mStateFlags &= ~0x200;
            mStateFlags |= 0x800;
            notifyDownloadTrack(64, trackId);
            notifyDownloaderState(mStateFlags);
        }

        @Override
        public void onDownloadFailed(String trackId, Exception exception) {
            super.onDownloadFailed(trackId, exception);
            JavaUtils.log(TAG, "UserCacheCallback({0}).onDownloadFailed() - musicId: {1}, exception: {2}",
                    identityHash,
                    trackId,
                    exception);

            // The exception is written with the track so the database records why it failed.
            databaseAdapter.completeTrackDownload(trackId,
                    exception,
                    metadataDeleteCallback,
                    null);

            int errorType;
            // MetadataTrack.getState maps the exception to a track state; the two handled states
            // match the ones setTrackToDeleted (16) and setTrackToBlocked (32) write.
            switch (MetadataTrack.getState(false, exception)) {
                // A track in state 16 or 32 counts as finished, so the queue moves past it instead
                // of stopping.
                case 16:
                    completed = true;
                    errorType = 16;
                    break;

                case 32:
                    completed = true;
                    errorType = 32;
                    break;

                // Any other failure stops the queue: completed stays false and 0x200 is cleared,
                // with error type 2 sent to clients.
                default:
                    completed = false;
                    errorType = 2;
                    mStateFlags &= ~0x200;
                    break;
            }
            // Set for every failure, also when the queue continues.
            mStateFlags |= 0x400;
            notifyErrorTrack(errorType, trackId, exception, cookie);
            notifyDownloaderState(mStateFlags);
        }

        @Override
        public void onFinally(String musicId) {
            super.onFinally(musicId);
            JavaUtils.log(TAG, "UserCacheCallback({0}).onFinally() - musicId: {1}, stateFlags downloader: {2}, completed: {3}",
                    identityHash,
                    musicId,
                    JavaUtils.getHexCode(mStateFlags),
                    completed);

            // A finished or skipped track leads straight to the next one.
            if (completed) {
                continueDownloadQueue();
            } else {
                // Without completion, the start and stop marks are cleared; a pending restart
                // clears 0x8000 and continues anyway.
                mStateFlags &= ~0x2000;
                mStateFlags &= ~0x4000;
                if (CacheState.isDownloaderRestart(mStateFlags)) {
                    mStateFlags &= ~0x8000;
                    continueDownloadQueue();
                }
                notifyDownloaderState(mStateFlags);
            }
        }

        /**
         * With an active ticket the full start runs again, re-selecting the downloader list;
         * without one the purchase check is skipped, since the download types were already
         * written.
         */
        private void continueDownloadQueue() {
            UserManager userManager = UserManager.getInstance();
            if (userManager.isAvailableActiveTicket()) {
                startCacheDownload2(null, null, 0L);
            } else {
                performConfirmedStartCacheDownload2(null, null, 0L);
            }
        }

    }

    /**
     * Reports the events of one temporary download to the download callbacks, always under the id
     * of the requested track and without any database write.
     */
    class TempCacheCallback extends AbstractCacheManager.OnCallback {

        /**
         * The track whose id and title are reported, whatever id the manager passes.
         */
        private Track track;

        TempCacheCallback(Track track) {
            this.track = track;
        }

        @Override
        public void onTry(String trackId) {
            super.onTry(trackId);
            notifyDownloadTrack(4, track.id);
        }

        @Override
        public void onProgress(String trackId, int percentage, int totalBytes) {
            super.onProgress(trackId, percentage, totalBytes);
            notifyProgressTrack(4, track.id, percentage, totalBytes);
        }

        @Override
        public void onDownloaded(String trackId, String filePath) {
            super.onDownloaded(trackId, filePath);
            notifyDownloadTrack(1, track.id);
        }

        @Override
        public void onDownloadFailed(String trackId, Exception exception) {
            super.onDownloadFailed(trackId, exception);
            int errorType;
            // Only state 32 keeps its code; every other failure is reported as type 64, the same
            // type a cancel sends.
            switch (MetadataTrack.getState(false, exception)) {
                case 32:
                    errorType = 32;
                    break;

                default:
                    errorType = 64;
                    break;
            }
            notifyErrorTrack(errorType, track.id, exception, track.title);
        }

        @Override
        public void onDownloadCanceled(String trackId) {
            super.onDownloadCanceled(trackId);
            notifyDownloadTrack(64, track.id);
        }

    }

    /**
     * Notification plan of a CommandResultListener: SINGLE sends try, success, finally; PRE sends
     * only try; POST sends success and finally; SILENT sends nothing on success. Chains open with
     * PRE or SINGLE and close with POST or by hand.
     */
    enum ListenerMode {
        SINGLE,
        PRE,
        SILENT,
        POST,
    }

    /**
     * Binder calls arrive on binder threads; each method checks its arguments and then hands the
     * work to MainThreadExecutor so shared state changes on the main thread.
     */
    class CacheBinder extends ICacheService.Stub {

        /**
         * A separate hash for the binder, printed next to the service's hash in logs.
         */
        final String identityHash = JavaUtils.getIdentityHashCode(this);

        private CacheBinder() {
            JavaUtils.log(TAG, "CacheService({0}).Binder({1})",
                    CacheService.this.identityHash,
                    this.identityHash);
        }

        /**
         * An empty cookie or null callback is ignored without an error to the caller.
         */
        @Override
        public void register(final String cookie, final ICacheDownloadCallback callback, final boolean dumpFirst) throws RemoteException {
            JavaUtils.log(TAG, "CacheService({0}).Binder.register({1}) - cookie: {2}, callback: {3}, cleanup: {4}",
                    CacheService.this.identityHash,
                    this.identityHash,
                    cookie,
                    callback,
                    dumpFirst);

            if (TextUtils.isEmpty(cookie) || callback == null) {
                return;
            }

            MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {

                @Override
                public void run() {
                    registerInternal(cookie, callback, dumpFirst);
                }

            }, null);
        }

        /**
         * An empty cookie is ignored; otherwise the first callback registered under it is removed.
         */
        @Override
        public void unregister(final String cookie) throws RemoteException {
            JavaUtils.log(TAG, "CacheService({0}).Binder.unregister({1}) - cookie: {2}",
                    CacheService.this.identityHash,
                    this.identityHash,
                    cookie);

            if (TextUtils.isEmpty(cookie)) {
                return;
            }

            MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {

                @Override
                public void run() {
                    unregisterInternal(cookie);
                }

            }, null);
        }

        /**
         * Only the cookie is checked here; a null callback goes on to connectInternal.
         */
        @Override
        public void connect(final String cookie, final ICacheCommandCallback callback, final boolean dumpFirst) throws RemoteException {
            JavaUtils.log(TAG, "CacheService({0}).Binder.connect({1}) - cookie: {2}",
                    CacheService.this.identityHash,
                    this.identityHash,
                    cookie);

            if (TextUtils.isEmpty(cookie)) {
                return;
            }

            MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {

                @Override
                public void run() {
                    connectInternal(cookie, callback, dumpFirst);
                }

            }, null);
        }

        /**
         * Looks up the CacheCommand the client put into CommandStore under this id and timestamp,
         * removes it, and runs it on the main thread.
         */
        @Override
        public void dispatchCommand(final String cookie, final String commandId, final long timestamp) throws RemoteException {
            JavaUtils.log(TAG, "CacheService({0}).Binder.dispatchCommand({1}) - cookie: {2}, commandId: {3}, timestamp: {4,number,#}",
                    CacheService.this.identityHash,
                    this.identityHash,
                    cookie,
                    commandId,
                    timestamp);

            if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(commandId)) {
                return;
            }

            // The client must have put the CacheCommand into CommandStore before calling; the same
            // key later holds the result.
            final Serializable object = CommandStore.getInstance().get(commandId, timestamp);
            // Removed before the type check, so an entry of the wrong type is also dropped and
            // cannot be dispatched later.
            CommandStore.getInstance().remove(commandId, timestamp);
            // A missing or wrong-typed entry ends the call without any command notification.
            if (!(object instanceof CacheCommand)) {
                JavaUtils.log(TAG, "CacheService({0}).Binder.dispatchCommand({1}) - object is not cacheCommand. object: {2}",
                        CacheService.this.identityHash,
                        this.identityHash,
                        object);
                return;
            }

            MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {

                @Override
                public void run() {
                    // Added on the main thread right before dispatch, so the handler's
                    // commandTracker.get(commandId) finds it.
                    commandTracker.add(commandId);
                    final CacheCommand cacheCommand = (CacheCommand) object;
                    dispatchBinderCommand(cookie, commandId, timestamp, cacheCommand);
                }

            }, null);
        }

    }

    /**
     * Turns database results of tracks into what the command store keeps: a plain list, or a
     * page of the tracks with the counts of the query.
     */
    static final class TrackHelper {

        /**
         * Copies into an ArrayList because CommandStore takes Serializable values and a List
         * reference does not guarantee that; null stays null.
         */
        static ArrayList<Track> toSerializable(List<Track> result) {
            return result == null ? null : new ArrayList<>(result);
        }

        /**
         * The batch holds the tracks, the count that matches the query and the count of all tracks
         * in the states asked for, in that order. The page has more when the tracks read so far,
         * from the offset on, are fewer than the matching count.
         */
        @SuppressWarnings("unchecked")
        static MoreList<Track> toSerializable(List<List<Object>> result, String offset, String limit) {
            // For example tracks [t1, t2, t3] with counts 10 and 25, offset "0" and limit "3" give
            // next 3 < 10, so hasMore is true, nextCursor "3", displayCount 10 and totalCount 25.
            if (result == null || result.isEmpty()) {
                return null;
            }
            final MoreList<Track> moreList = new MoreList<>();
            moreList.itemList = new ArrayList<>();
            // Anything in the first list that is not a Track is dropped.
            for (Object item : result.get(0)) {
                if (item instanceof Track) {
                    moreList.itemList.add((Track) item);
                }
            }
            // Without a second list the matching count falls back to the tracks read, which makes
            // hasMore false.
            final int matchCount = result.size() > 1 ? firstCount(result.get(1)) : moreList.itemList.size();
            // Without a third list the total equals the matching count.
            final int totalCount = result.size() > 2 ? firstCount(result.get(2)) : matchCount;
            // A missing offset or one with non-digit characters, such as "-5", counts as 0.
            final int start = TextUtils.isEmpty(offset) || !TextUtils.isDigitsOnly(offset) ? 0 : Integer.parseInt(offset);
            final int next = start + moreList.itemList.size();
            moreList.totalCount = totalCount;
            moreList.displayCount = matchCount;
            // An empty limit always gives a page with no more items.
            moreList.hasMore = !TextUtils.isEmpty(limit) && next < matchCount;
            moreList.nextCursor = moreList.hasMore ? String.valueOf(next) : null;
            return moreList;
        }

        private static int firstCount(List<Object> counts) {
            // A missing list, empty list or wrong first element counts as 0.
            if (counts == null || counts.isEmpty() || !(counts.get(0) instanceof MetadataTrack.Count)) {
                return 0;
            }
            return ((MetadataTrack.Count) counts.get(0)).count;
        }

        /**
         * The requested ids that are not among the returned tracks, in request order.
         */
        static List<String> findNotFoundIds(List<String> requestIds, List<Track> trackList) {
            // A null request gives null, which requestUpdateMetadata treats as nothing missing.
            if (requestIds == null) {
                return null;
            }
            final List<String> found = new ArrayList<>();
            if (trackList != null) {
                for (Track track : trackList) {
                    if (track != null) {
                        found.add(track.id);
                    }
                }
            }
            final List<String> notFound = new ArrayList<>();
            // Each lookup scans the found list, so the cost grows with the product of both sizes.
            for (String id : requestIds) {
                if (!found.contains(id)) {
                    notFound.add(id);
                }
            }
            return notFound;
        }

        /**
         * The tracks the server marks dimmed, which can no longer be played.
         */
        static List<Track> findBlocked(List<Track> trackList) {
            // The caller only passes a non-null list, so it is iterated without a check.
            final List<Track> blocked = new ArrayList<>();
            for (Track track : trackList) {
                if (track != null && track.dimmed) {
                    blocked.add(track);
                }
            }
            return blocked;
        }
    }

    static final class CountHelper {

        /**
         * The counts as plain integers.
         */
        static ArrayList<Integer> toSerializable(List<?> result) {
            // A null result gives null; numbers are cut to int with intValue, Count rows give
            // their count, and any other element is dropped.
            if (result == null) {
                return null;
            }
            final ArrayList<Integer> counts = new ArrayList<>();
            for (Object item : result) {
                if (item instanceof Number) {
                    counts.add(((Number) item).intValue());
                } else if (item instanceof MetadataTrack.Count) {
                    counts.add(((MetadataTrack.Count) item).count);
                }
            }
            return counts;
        }
    }

    static final class AlbumHelper {

        /**
         * Copied for the same reason as TrackHelper's plain list: CommandStore needs a
         * Serializable value.
         */
        static ArrayList<Album> toSerializable(List<Album> result) {
            return result == null ? null : new ArrayList<>(result);
        }
    }

    static final class ArtistHelper {

        /**
         * Same copy as AlbumHelper, for artists.
         */
        static ArrayList<Artist> toSerializable(List<Artist> result) {
            return result == null ? null : new ArrayList<>(result);
        }
    }

    static final class PlaylistHelper {

        /**
         * Same copy as AlbumHelper, for playlists.
         */
        static ArrayList<Playlist> toSerializable(List<Playlist> result) {
            return result == null ? null : new ArrayList<>(result);
        }
    }

}
