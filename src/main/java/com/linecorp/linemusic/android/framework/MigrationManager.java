/*
 * Runs one-time data migrations after an install or update, through one lazily created instance.
 * The constructor loads the app version codes already seen from an internal file. requestMigration
 * appends the current code and saves the list, and isMigrated and the device-id check read that
 * same list. Each cache migration starts an asynchronous CacheDatabaseAdapter query, then blocks
 * the calling worker thread on a CountDownLatch until a listener's onFinally counts it down. The
 * normalized, search-keyword and secret-playlist steps then set a SettingsManager flag, so later
 * calls return early.
 */
package com.linecorp.linemusic.android.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.database.CacheDatabaseAdapter;
import com.linecorp.linemusic.android.cache.database.entity.GenerateSearchKeyword;
import com.linecorp.linemusic.android.cache.database.entity.NormalizedUserCache;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.file.FileAccess;
import com.linecorp.linemusic.android.io.file.FileParam;
import com.linecorp.linemusic.android.io.http.HttpResponseCacheHelper;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MigrationManager {
    public static final String TAG = "MigrationManager";

    /**
     * new File(parent, child) joins the two, so this path resolves beneath the internal files
     * directory, not the filesystem root.
     */
    private static final String LEGACY_USER_CACHE_PATH = "/.pl" + File.separator + "uclc";

    /**
     * Used only in log lines, to tell log output from different instances apart.
     */
    private final String identityHash;
    /**
     * Version codes in the order they were first recorded. The constructor loads the list,
     * requestMigration extends it and saveConfirmedVersionCodes writes it back. The synchronized
     * methods access it under this instance's lock.
     */
    private final ArrayList<Integer> confirmedVersionCodeList;

    //////////////////////////////////////////////////////////////////////////////////////////////

    private MigrationManager() {
        // saveConfirmedVersionCodes writes to the same file name, so a list persisted on one run
        // is read back here on the next.
        File file = new File(getInternalFilesDirectory(), "cfd_mgm");
        ArrayList<Integer> confirmedVersionCodeList = null;
        if (file.exists()) {
            // The stored object is cast without a type check, so the file is expected to hold only
            // what saveConfirmedVersionCodes wrote.
            confirmedVersionCodeList = (ArrayList<Integer>) StoreUtils.loadObject(file);
        }

        // A missing file, or a load that yields null, leaves an empty list. isDeviceIdMigrated
        // treats an empty list as a fresh install.
        if (confirmedVersionCodeList == null) {
            confirmedVersionCodeList = new ArrayList<>();
        }

        this.identityHash = JavaUtils.getIdentityHashCode(this);
        this.confirmedVersionCodeList = confirmedVersionCodeList;

        JavaUtils.print(TAG, "MigrationManager({0}) - confirmedVersionCodeList: {1}", identityHash,
                confirmedVersionCodeList);
    }

    /**
     * Holder idiom: the instance, and so the file read in its constructor, is created on the first
     * call. JVM class initialization makes that creation happen once, even across threads.
     */
    public static MigrationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized boolean isMigrated() {
        // True once the list holds more than one version code. A single entry means only one
        // version has been recorded.
        return confirmedVersionCodeList != null && confirmedVersionCodeList.size() > 1;
    }

    /**
     * Records the installed version code the first time it is seen. The list is saved only when a
     * new code is added, so repeated calls on the same version write nothing. If the context,
     * package manager or package info is unavailable, the code stays -1 and nothing is recorded.
     */
    @WorkerThread
    public synchronized void requestMigration() {
        JavaUtils.log(TAG, "requestMigration({0})", identityHash);

        Context context = MusicApplication.getContext();
        if (context == null) {
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return;
        }

        int currentVersionCode = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            JavaUtils.eat(e);
        }

        boolean performedMigration = false;
        if (currentVersionCode > 0) {
            // For example, with [40, 45] stored and version 48 installed, 48 is appended to give
            // [40, 45, 48] and saved. A later call under version 48 finds it and skips.
            if (false == confirmedVersionCodeList.contains(currentVersionCode)) {
                confirmedVersionCodeList.add(currentVersionCode);
                performedMigration = true;

                JavaUtils.print(TAG, "requestMigration({0}) - confirmedVersionCodeList: {1}", identityHash,
                        confirmedVersionCodeList);
            }
        }

        if (performedMigration) {
            saveConfirmedVersionCodes();

        } else {
            JavaUtils.log(TAG, "requestMigration({0}) - skip migration. currentVersionCode: {1}",
                    identityHash, currentVersionCode);
        }
    }

    /**
     * Writes the whole list through FileAccess to the same file the constructor reads. No result
     * listener is passed, so the outcome of the write is not reported back.
     */
    private synchronized void saveConfirmedVersionCodes() {
        JavaUtils.log(TAG, "asyncSave({0})", identityHash);

        File file = new File(getInternalFilesDirectory(), "cfd_mgm");
        FileParam fileParam = new FileParam.Builder((short) 0, file.getAbsolutePath())
                .setObject(confirmedVersionCodeList)
                .create();

        DataProvider.query(new FileAccess(), fileParam, null);
    }

    private File getInternalFilesDirectory() {
        return new File(DataProvider.getInternalFilesDir());
    }

    /**
     * Runs the push-notification settings copy once, tracking completed feature keys in a list in
     * its own file. The key is added and the list saved only after the copy call returns; once the
     * key is stored, later calls return early.
     */
    @SuppressWarnings("unchecked")
    @WorkerThread
    public void requestMigrationPreferences() {
        JavaUtils.log(TAG, "requestMigrationPreferences({0})", identityHash);

        final File file = new File(getInternalFilesDirectory(), "mfl_mgm");

        // Creates the file so the load below has something to read. If creation fails, this run
        // skips the step, and a later call tries again.
        if (false == file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                JavaUtils.eat(e);
                return;
            }
        }

        final Object loadObject = StoreUtils.loadObject(file);
        // A stored object that is not an ArrayList stops the step, leaving the file untouched. A
        // null load falls through to a new empty list.
        if (loadObject != null && false == loadObject instanceof ArrayList) {
            return;
        }

        ArrayList<String> list = (ArrayList<String>) loadObject;
        if (list == null) {
            list = new ArrayList<>();
        }

        if (list.contains("feature.pushNotificationMigration")) {
            // 처리한 적이 있니? OK!
            // 숨을 참고 지나가자!
            return;
        }

        UserManager.getInstance().copyPushNotificationToSettingManagerInMigration();

        list.add("feature.pushNotificationMigration");

        // Saved by string path to the same file opened above, now with the feature key appended.
        StoreUtils.saveObject(getInternalFilesDirectory() + "/mfl_mgm", list);
    }

    /**
     * Tries the legacy file migration first. Only when that moved nothing does it run the
     * normalized-to-denormalized database step, and only that step is followed by the marker
     * check. Each step blocks on a latch, so this must run off the main thread.
     */
    @WorkerThread
    public void performMigrationUserCacheDB(@Nullable OnCallback callback) {
        JavaUtils.log(TAG, "performMigrationUserCache({0})", identityHash);

        final boolean isMigratedUserCacheLegacy = migrateLegacyUserCache(callback);
        if (isMigratedUserCacheLegacy) {
            JavaUtils.log(TAG, "performMigrationUserCache({0}) - migration legacyUserCache success",
                    identityHash);
            return;
        }

        final boolean isMigratedNormalizedUserCache = migrateNormalizedUserCache(callback);
        if (isMigratedNormalizedUserCache) {
            JavaUtils.log(TAG, "performMigrationUserCache({0}) - migration normalizedUserCache success",
                    identityHash);
            // Stores whether the denormalized migration left its marker playlist. Success is thus
            // kept apart from the done flag, which migrateNormalizedUserCache sets whatever the
            // outcome.
            confirmMigrationDenormalizedSongs();
        }
    }

    /**
     * Returns true only when a non-empty legacy track map was found and passed to the database.
     * Every other outcome returns false, so the caller falls back to the normalized migration.
     */
    private boolean migrateLegacyUserCache(OnCallback callback) {
        JavaUtils.log(TAG, "requestMigrationLegacyUserCache({0})", identityHash);

        // Legacy 파일이 있으면 지운다.
        try {
            // Any leftover file under this name is removed on each call. Failures are ignored,
            // since nothing in this class reads that file.
            final File migrationLegacyFile = new File(getInternalFilesDirectory(), "luc_mgm");
            if (migrationLegacyFile.exists()) {
                JavaUtils.log(TAG, "requestMigrationLegacyUserCache({0}) - delete legacy migration file. path: {1}",
                        identityHash, migrationLegacyFile.getAbsolutePath());
                migrationLegacyFile.delete();
            }

        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        final File legacyUserCacheFile = new File(getInternalFilesDirectory(), LEGACY_USER_CACHE_PATH);
        if (false == legacyUserCacheFile.exists()) {
            return false; // alternative migrateNormalizedUserCache()
        }

        final Object legacyUserCacheObject = StoreUtils.loadObject(legacyUserCacheFile);
        // A null load also fails instanceof, so an unreadable file is handled like a missing one.
        if (false == legacyUserCacheObject instanceof LinkedHashMap) {
            return false; // alternative migrateNormalizedUserCache()
        }

        final LinkedHashMap<String, Track> legacyUserCacheLinkedHashMap = (LinkedHashMap<String, Track>) legacyUserCacheObject;
        if (legacyUserCacheLinkedHashMap.isEmpty()) {
            return false; // alternative migrateNormalizedUserCache()
        }

        // From here on the migration proceeds. The callback is notified before the database reset
        // below.
        dispatchOnPrepare(callback);

        // RESET DATABASE
        final Context context = MusicApplication.getContext();
        // The cache database file is deleted, so the legacy tracks go into a fresh database rather
        // than being merged with existing rows.
        final File dbFile = context.getDatabasePath("cache.db");
        if (dbFile.exists()) {
            dbFile.delete();
        }

        List<Track> trackList = new ArrayList<>();
        Collection<Track> trackCollection = legacyUserCacheLinkedHashMap.values();
        for (Track track : trackCollection) {
            // Every legacy track gets metadata version 1 before the cache lookup, so hasCache and
            // the later thumbnail path both use version 1. The two flags are kept opposite: a
            // track with a cache is marked existing, one without is marked deleted.
            track.metadataVersion = 1;
            final boolean hasCache = CacheHelper.hasCache(track.metadataVersion, track.id);
            track.setUserCacheDeleted(false == hasCache);
            track.setUserCacheExists(hasCache);
            trackList.add(track);
        }
        JavaUtils.log(TAG, "requestMigrationLegacyUserCache({0}) - prepared migration. list: {1}", identityHash,
                trackList);

        // Counted down once, in the insert listener's onFinally. This lets the thread wait for the
        // asynchronous insert before returning true.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        // request migration from legacy file to new version
        migrateLegacyUserCacheTracks(countDownLatch, trackList, legacyUserCacheFile);

        try {
            JavaUtils.print(TAG, "requestMigrationLegacyUserCache({0}) - a wait migration.", identityHash);
            // An interrupt ends the wait early and is swallowed; the method still returns true.
            countDownLatch.await();

        } catch (InterruptedException e) {
            JavaUtils.eat(e);
        }
        return true;
    }

    /**
     * Hands onPrepare to MainThreadExecutor instead of calling it directly on the migrating
     * thread. A null callback is a no-op.
     */
    private void dispatchOnPrepare(final OnCallback callback) {
        if (callback == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.onPrepare();
            }
        };
        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(runnable, null);
    }

    /**
     * Inserts the prepared tracks. The result callback then removes the legacy file and moves each
     * track's cached thumbnail to its album's user-cache thumb path. The latch is released in
     * onFinally, so the waiting thread resumes whether or not onResult ran.
     */
    private void migrateLegacyUserCacheTracks(final CountDownLatch countDownLatch, final List<Track> trackList,
                                             final File legacyUserCacheFile) {
        JavaUtils.print(TAG, "handleMigrationLegacyUserCache({0}) - trackList: {1}, legacyUserCacheFile: {2}",
                identityHash, trackList, legacyUserCacheFile);

        final CacheDatabaseAdapter cacheDatabaseAdapter = new CacheDatabaseAdapter();
        final SimpleOnResultListener listener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, @Nullable Object result) {
                // The raw result is cast to a list and passed on. handleResult only logs its
                // identity and never reads its contents.
                handleResult(param, (List<Object>) result);
            }

            public void handleResult(DataParam param, @Nullable List<Object> result) {
                super.onResult(param, result);
                JavaUtils.log(TAG, "handleMigrationLegacyUserCache({0}).onResult() - result.identity: {1}",
                        identityHash, JavaUtils.getIdentityHashCode(result));

                // delete files
                try {
                    // The legacy file is deleted only inside onResult. If onResult is never
                    // called, the file remains and a later run attempts the migration again.
                    legacyUserCacheFile.delete();

                } catch (Exception e) {
                    JavaUtils.eat(e);
                }

                // copy album images
                for (Track track : trackList) {
                    final Album album = track.album;

                    String sourceTrackImagePath = CacheHelper.getPathCache(track.metadataVersion, track.id);
                    // Source is the thumb file inside the track's version-1 cache directory, for
                    // example "<track cache path>/thumb".
                    sourceTrackImagePath = sourceTrackImagePath + File.separator + "thumb";
                    final File sourceTrackFile = new File(sourceTrackImagePath);
                    if (sourceTrackFile.exists()) {
                        String targetUserCachePath = CacheHelper.getUserCacheAlbumThumbPath(album.id);
                        // An empty target path skips only this track; the other thumbnails are
                        // still moved.
                        if (TextUtils.isEmpty(targetUserCachePath)) {
                            continue;
                        }
                        StoreUtils.renameTo(sourceTrackImagePath, targetUserCachePath, true);
                    }
                }

                JavaUtils.print(TAG, "handleMigrationLegacyUserCache({0}).onResult() - copied album images", identityHash);
            }

            @Override
            public void onFinally(DataParam param) {
                super.onFinally(param);
                countDownLatch.countDown();
            }
        };

        cacheDatabaseAdapter.insertOrUpdateTrack(trackList, null, listener, null);
    }

    /**
     * Returns true only when a positive count of normalized rows started the denormalized
     * migration. The done flag is set after the wait whatever the outcome, so the step is not
     * retried once this method completes.
     */
    private boolean migrateNormalizedUserCache(OnCallback callback) {
        // XX: Migration normalized table usercache
        JavaUtils.log(TAG, "requestMigrationNormalizedUserCache({0})", identityHash);

        if (SettingsManager.isMigratedDenormalized()) {
            // return, already work migration denormalized
            return false;
        }

        // The flag tells the outer onFinally whether the second query has taken over the latch.
        // This way only one of the two listeners releases the latch, whose count is 1.
        final AtomicBoolean isStartedMigration = new AtomicBoolean(false);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        migrateDenormalizedUserCache(countDownLatch, isStartedMigration, callback);

        try {
            JavaUtils.print(TAG, "requestMigrationNormalizedUserCache({0}) - a wait migration.", identityHash);
            countDownLatch.await();

        } catch (InterruptedException e) {
            JavaUtils.eat(e);
        }

        // mark as done even if the migration failed
        SettingsManager.setMigrationDenormalized(true);

        return isStartedMigration.get();
    }

    /**
     * Two chained queries. The first counts the normalized tracks; only if the count is positive
     * is the adapter asked to generate denormalized data.
     */
    private void migrateDenormalizedUserCache(final CountDownLatch countDownLatch,
                                              final AtomicBoolean isStartedMigration,
                                              final OnCallback callback) {
        final CacheDatabaseAdapter adapter = new CacheDatabaseAdapter();

        final SimpleOnResultListener<List<NormalizedUserCache.Count>> listener = new SimpleOnResultListener<List<NormalizedUserCache.Count>>() {
            @Override
            public void onResult(DataParam dataParam, List<NormalizedUserCache.Count> result) {
                super.onResult(dataParam, result);

                JavaUtils.log(TAG, "handleMigrationDenormalizedUserCache({0}).onResult() - result: {1}",
                        identityHash, result);

                // A null, empty or zero-count result leaves isStartedMigration false. The outer
                // onFinally then releases the latch, and the method returns false.
                if (result == null || result.isEmpty()) {
                    return;
                }

                final NormalizedUserCache.Count normalizedCount = result.get(0);
                if (normalizedCount == null || normalizedCount.count <= 0) {
                    return;
                }

                dispatchOnPrepare(callback);

                // Set before the second query starts, so that when the outer onFinally checks it,
                // the latch is left to migrationDenormalizedListener.
                isStartedMigration.set(true);

                final SimpleOnResultListener migrationDenormalizedListener = new SimpleOnResultListener() {
                    @Override
                    public void onFinally(DataParam param) {
                        super.onFinally(param);
                        countDownLatch.countDown();
                    }
                };

                // Generated denormalized data
                adapter.migrationDenormalized(migrationDenormalizedListener);
            }

            @Override
            public void onFinally(DataParam param) {
                super.onFinally(param);
                if (false == isStartedMigration.get()) {
                    countDownLatch.countDown();
                }
            }
        };

        // Find count
        adapter.selectNormalizedTrack(listener);
    }

    /**
     * Searches all metadata playlists for one with id "MIGRATION" and stores whether it exists as
     * the songs-denormalized success flag. The latch is released in onFinally, so a null, empty or
     * failed query stores false.
     */
    private void confirmMigrationDenormalizedSongs() {
        final AtomicBoolean findDenormalized = new AtomicBoolean(false);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        CacheDatabaseAdapter cacheDatabaseAdapter = new CacheDatabaseAdapter();
        final SimpleOnResultListener<List<Playlist>> listener = new SimpleOnResultListener<List<Playlist>>() {
            @Override
            public void onResult(DataParam dataParam, List<Playlist> result) {
                super.onResult(dataParam, result);
                JavaUtils.log(TAG, "confirmMigrationDenormalizedSongsUserCache({0}).onResult() - result: {1}",
                        identityHash, result);

                if (result == null || result.isEmpty()) {
                    return;
                }

                for (Playlist playlist : result) {
                    if ("MIGRATION".equals(playlist.id)) {
                        findDenormalized.set(true);
                        break;
                    }
                }
            }

            @Override
            public void onFinally(DataParam param) {
                super.onFinally(param);
                countDownLatch.countDown();
            }
        };

        cacheDatabaseAdapter.selectMetadataPlaylist(null, listener, null);

        try {
            JavaUtils.print(TAG, "confirmMigrationDenormalizedSongsUserCache({0}) - a wait migration.", identityHash);
            countDownLatch.await();

        } catch (InterruptedException e) {
            JavaUtils.eat(e);
        }

        SettingsManager.setMigrationSuccessSongsDenormalized(findDenormalized.get());
    }

    /**
     * Runs the search keyword normalization through generateNormalizedSearchKeyword. Its return
     * value only decides whether a log line is written.
     */
    @WorkerThread
    public void performMigrationUserCacheSearch(@Nullable OnCallback callback) {
        JavaUtils.log(TAG, "performMigrationUserCacheSearch({0})", identityHash);

        final boolean isMigrated = generateNormalizedSearchKeyword(callback);
        if (isMigrated) {
            JavaUtils.log(TAG, "performMigrationUserCacheSearch({0}) - migration normalized searchKeyword",
                    identityHash);
            return;
        }
    }

    /**
     * Uses the same once-only pattern as migrateNormalizedUserCache. It returns true only when the
     * keyword query produced keywords to migrate, and sets the done flag regardless of outcome.
     */
    private boolean generateNormalizedSearchKeyword(OnCallback callback) {
        JavaUtils.log(TAG, "requestGenerateNormalizedSearchKeyword({0})", identityHash);

        if (SettingsManager.isMigratedNormalizedSearchKeyword()) {
            // return, already work migration normalized search keyword
            return false;
        }

        // Same single-release handshake as the denormalized step: the outer onFinally releases the
        // latch only if no migration was started.
        final AtomicBoolean isStartedMigration = new AtomicBoolean(false);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        handleSearchKeywordMigration(countDownLatch, isStartedMigration, callback);

        try {
            JavaUtils.print(TAG, "requestGenerateNormalizedSearchKeyword({0}) - a wait migration.", identityHash);
            countDownLatch.await();

        } catch (InterruptedException e) {
            JavaUtils.eat(e);
        }

        // mark as done even if the migration failed
        SettingsManager.setMigrationNormalizedSearchKeyword(true);

        return isStartedMigration.get();
    }

    private void handleSearchKeywordMigration(final CountDownLatch countDownLatch, final AtomicBoolean isStartedMigration, final OnCallback callback) {
        final CacheDatabaseAdapter adapter = new CacheDatabaseAdapter();

        final SimpleOnResultListener<List<List<GenerateSearchKeyword.NormalizedSearchKeyword>>> listener = new SimpleOnResultListener<List<List<GenerateSearchKeyword.NormalizedSearchKeyword>>>() {
            @Override
            public void onResult(DataParam dataParam, @Nullable List<List<GenerateSearchKeyword.NormalizedSearchKeyword>> result) {
                super.onResult(dataParam, result);

                JavaUtils.log(TAG, "handleMigrationDenormalizedUserCache({0}).onResult() - result: {1}",
                        identityHash, result);

                if (result == null || result.isEmpty()) {
                    return;
                }

                // Flattens the nested lists, skipping null or empty sublists. For example, [[a,
                // b], null, [], [c]] becomes [a, b, c]. If nothing remains, no migration starts
                // and the outer onFinally releases the latch.
                final List<GenerateSearchKeyword.NormalizedSearchKeyword> normalizedSearchKeywords = new ArrayList<>();
                for (List<GenerateSearchKeyword.NormalizedSearchKeyword> list : result) {
                    if (list == null || list.isEmpty()) {
                        continue;
                    }
                    normalizedSearchKeywords.addAll(list);
                }

                if (normalizedSearchKeywords.isEmpty()) {
                    return;
                }

                dispatchOnPrepare(callback);

                isStartedMigration.set(true);

                final SimpleOnResultListener migrationDenormalizedListener = new SimpleOnResultListener<List<Long>>() {
                    @Override
                    public void onFinally(DataParam param) {
                        super.onFinally(param);
                        countDownLatch.countDown();
                    }
                };

                adapter.migrationSearchKeyword(normalizedSearchKeywords, migrationDenormalizedListener);
            }

            @Override
            public void onFinally(DataParam param) {
                super.onFinally(param);
                if (false == isStartedMigration.get()) {
                    countDownLatch.countDown();
                }
            }
        };

        adapter.selectGenerateSearchKeyword(listener);
    }

    /**
     * Converts secret playlists to normal ones once, through requestSecretPlaylistMigration. Its
     * return value only decides whether a log line is written.
     */
    @WorkerThread
    public void performMigrationSecretPlaylistToNormal(@Nullable OnCallback callback) {
        JavaUtils.log(TAG, "performMigrationUserCacheSearch({0})", identityHash);

        final boolean isMigrated = requestSecretPlaylistMigration(callback);

        if (isMigrated) {
            JavaUtils.log(TAG, "performMigrationUserCacheSearch({0}) - migration normalized searchKeyword",
                    identityHash);
        }
    }

    /**
     * Returns true only when secret playlists were found and their conversion started. The done
     * flag is set after the wait whatever the outcome.
     */
    private boolean requestSecretPlaylistMigration(OnCallback callback) {
//      XX: Migration secret playlist to normal playlist
        JavaUtils.log(TAG, "requestMigrationSecretPlaylistToNormal({0})", identityHash);

        if (SettingsManager.isMigratedSecretPlaylistToNormal()) {
//          return, already work migration secret playlist to normal
            return false;
        }

        final AtomicBoolean isStartedMigration = new AtomicBoolean(false);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        handleSecretPlaylistMigration(countDownLatch, isStartedMigration, callback);

        try {
            JavaUtils.print(TAG, "requestMigrationSecretPlaylistToNormal({0}) - a wait migration.", identityHash);
            countDownLatch.await();

        } catch (InterruptedException e) {
            JavaUtils.eat(e);
        }

//      mark as done even if the migration failed
        SettingsManager.setMigrationSecretPlaylistToNormal(true);

        return isStartedMigration.get();
    }

    private void handleSecretPlaylistMigration(final CountDownLatch countDownLatch, final AtomicBoolean isStartedMigration, final OnCallback callback) {
        final CacheDatabaseAdapter adapter = new CacheDatabaseAdapter();

        final SimpleOnResultListener<List<Playlist>> listener = new SimpleOnResultListener<List<Playlist>>() {
            @Override
            public void onResult(DataParam dataParam, @Nullable List<Playlist> result) {
                super.onResult(dataParam, result);

                JavaUtils.log(TAG, "handleMigrationSecretPlaylistToNormal({0}).onResult() - result: {1}",
                        identityHash, result);

                if (result == null || result.isEmpty()) {
                    return;
                }

                dispatchOnPrepare(callback);

                isStartedMigration.set(true);

                final SimpleOnResultListener migrationSecretPlaylistToNormalListener = new SimpleOnResultListener<List<Object>>() {
                    @Override
                    public void onFinally(DataParam param) {
                        super.onFinally(param);
                        countDownLatch.countDown();
                    }
                };

                // The adapter receives one entityId per selected playlist, in result order.
                List<String> playlistIds = new ArrayList<>();
                for (Playlist playlist : result) {
                    playlistIds.add(playlist.entityId);
                }
                adapter.migrationSecretPlaylistToNormal(playlistIds, migrationSecretPlaylistToNormalListener);
            }

            @Override
            public void onFinally(DataParam param) {
                super.onFinally(param);
                // Releases the latch only when no conversion was started; otherwise
                // migrationSecretPlaylistToNormalListener does it.
                if(false == isStartedMigration.get()) {
                    countDownLatch.countDown();
                }
            }
        };

        // Any non-empty result starts the conversion; unlike the denormalized step, there is no
        // count check first.
        adapter.selectMetadataSecretPlaylist(listener, null);
    }

    /**
     * Initializes the HTTP response cache helper and then deletes its cache. The package update
     * receiver calls this on every update.
     */
    public void performRemoveHttpResponseCache() {
        JavaUtils.log(TAG, "performRemoveHttpResponseCache({0})", identityHash);
        HttpResponseCacheHelper.initialized();
        HttpResponseCacheHelper.delete();
    }

    /**
     * Hands the UserManager device id to DeviceIdManager once, then sets a flag so later updates
     * skip the step. The version history can mark the step done beforehand, and then the recovery
     * is skipped.
     */
    public void performMigrationDeviceId() {
        JavaUtils.log(TAG, "performMigrationDeviceId({0})", identityHash);

        if (isDeviceIdMigrated()) {
            // Setting the flag here makes the check below return early for histories that never
            // need recovery.
            SettingsManager.setMigrationDeviceIdManager(true);
        }

        if (SettingsManager.isMigratedDeviceIdManager()) {
            JavaUtils.log(TAG, "performMigrationDeviceId({0}) - skip", identityHash);
            return;
        }

        String deviceId = UserManager.getInstance().getDeviceId();
        DeviceIdManager.getInstance().recoveryDeviceId(deviceId);

        SettingsManager.setMigrationDeviceIdManager(true);
    }

    /**
     * Decides from the recorded version codes whether recovery is unnecessary. For example, []
     * gives true; [40, 48] gives true because 48 is present; [40, 50] gives false because 40 is
     * below 48; [50, 52] gives true. Zero entries are ignored by the loop.
     */
    private boolean isDeviceIdMigrated() {
        int length = confirmedVersionCodeList.size();
        if (length == 0) {
            // 새로 앱을 설치한 경우
            return true;
        }

        JavaUtils.log(TAG, "isMigratedDeviceId({0}) - confirmedVersionCodes: {1}", identityHash,
                confirmedVersionCodeList);

        if (confirmedVersionCodeList.contains(48)) {
            // Migration 버전 이상
            return true;
        }

        for (int index = 0; index < length; ++index) {
            int versionCode = confirmedVersionCodeList.get(index);
            if (versionCode != 0 && versionCode < 48) {
                // Migration 버전 미만
                return false;
            }
        }
        return true;
    }

    /**
     * Checks on the calling thread which of the full and demo system cache roots exist. It then
     * deletes each with StoreUtils.deleteAll on the DISK executor, without waiting. If neither
     * root exists, no task is queued.
     */
    public void performRemoveSystemCache() {
        JavaUtils.log(TAG, "performRemoveSystemCache({0})", identityHash);
        final List<File> files = new ArrayList<>();
        File file = new File(CacheHelper.PATH_ROOT_SYSTEM_FULL_CACHE);
        if (file.exists()) {
            files.add(file);
        }
        file = new File(CacheHelper.PATH_ROOT_SYSTEM_DEMO_CACHE);
        if (file.exists()) {
            files.add(file);
        }
        if (files.size() > 0) {
            ExecutorPool.DISK.execute(new Runnable() {
                @Override
                public void run() {
                    for (File file : files) {
                        JavaUtils.log(TAG, "performRemoveSystemCache({0}) - remove: {1}", identityHash,
                                (file != null ? file.getAbsolutePath(): null));
                        StoreUtils.deleteAll(file);
                    }
                }
            });
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    static final class InstanceHolder {
        static final MigrationManager INSTANCE = new MigrationManager();
    }

    /**
     * Each migration step calls onPrepare at most once, and only when that step found data to
     * move.
     */
    public interface OnCallback {
        void onPrepare();
    }
}
