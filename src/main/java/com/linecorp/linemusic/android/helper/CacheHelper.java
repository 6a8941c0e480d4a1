/*
 * Resolves where tracks, thumbnails and metadata live on disk for each cache type, checks whether
 * a cached copy exists there, and wraps every request to the cache service as a numbered
 * CacheCommand sent through the CacheServiceUIManager singleton. Path builders chain together:
 * getPathRoot picks a root by type, getPathCache appends the key, and getPathCacheTemp or
 * getPathCacheDel append a suffix to that key directory. The query, sync, delete and assist
 * methods all follow one pattern: build a command, then pass it with the caller's fragment and
 * listener to the service manager. A few composite flows chain several asynchronous steps: storage
 * info, save-quality change, deleted-track handling and the offline-state upload.
 */
package com.linecorp.linemusic.android.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.OnResult;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.cache.UserCacheManager;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.local.LocalMusicManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCache;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.StorageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class CacheHelper {

    public static final String POSTFIX_DEL = "_del";
    public static final String POSTFIX_TEMP = "_temp";
    public static final String SUFFIX_TEMP = "_temp";
    /**
     * Every root below is computed once, when the class is first loaded, and passed through
     * StoreUtils.ensurePath; this one sits under internal storage, while the user, thumbnail and
     * system roots sit under external files or cache directories.
     */
    public static final String PATH_ROOT_USER_CACHE_RESULT = StoreUtils.ensurePath(DataProvider.getInternalFilesDir() + "/.r");
    public static final String PATH_ROOT_USER_CACHE = StoreUtils.ensurePath(DataProvider.getExternalFilesDir() + "/.uc");
    public static final String PATH_ROOT_USER_TEMP_CACHE = StoreUtils.ensurePath(DataProvider.getExternalFilesDir() + "/.uct");
    /**
     * The album and artist thumbnail roots are nested inside the user cache root, so anything that
     * walks PATH_ROOT_USER_CACHE also reaches them.
     */
    public static final String PATH_ROOT_USER_CACHE_ALBUM_THUMB = StoreUtils.ensurePath(DataProvider.getExternalFilesDir() + "/.uc/.alt");
    public static final String PATH_ROOT_USER_CACHE_ARTIST_THUMB = StoreUtils.ensurePath(DataProvider.getExternalFilesDir() + "/.uc/.art");
    public static final String PATH_ROOT_SYSTEM_FULL_CACHE = StoreUtils.ensurePath(DataProvider.getExternalCacheDir() + "/.hl");
    public static final String PATH_ROOT_SYSTEM_DEMO_CACHE = StoreUtils.ensurePath(DataProvider.getExternalCacheDir() + "/.hld");
    /**
     * The purchase temp root is nested inside the purchase root, unlike the user temp root, which
     * is a sibling of the user root.
     */
    public static final String PATH_ROOT_PURCHASE_CACHE = StoreUtils.ensurePath(DataProvider.getExternalRootFilesDir() + "/purchase");
    public static final String PATH_ROOT_PURCHASE_TEMP_CACHE = StoreUtils.ensurePath(DataProvider.getExternalRootFilesDir() + "/purchase/.puct");


    // Cache Type
    public static final int TYPE_NONE = 0;
    /**
     * These cache type codes select a root in getPathRoot and hasCacheBySubPath; isLocalCache
     * treats any value other than TYPE_NONE as local.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_SYSTEM_FULL = 2;
    public static final int TYPE_SYSTEM_DEMO = 3;
    public static final int TYPE_USER_TEMP = 4;
    public static final int TYPE_PURCHASE = 5;
    public static final int TYPE_PURCHASE_TEMP = 6;

    /**
     * {0} is filled with the music id, giving a sub path of the form "/<musicId>/" followed by
     * Constants.M3U8_LOCAL_FILE.
     */
    private static final String SUB_PATH_FORMAT = "/{0}/" + Constants.M3U8_LOCAL_FILE;

    /**
     * @param type : CacheType
     * @return root path of the given CacheType, or an empty string for types without a root path
     */
    public static String getPathRoot(int type) {
        String path = null;
        switch (type) {
            case TYPE_USER:
                path = PATH_ROOT_USER_CACHE;
                break;
            case TYPE_USER_TEMP:
                path = PATH_ROOT_USER_TEMP_CACHE;
                break;
            case TYPE_PURCHASE:
                path = PATH_ROOT_PURCHASE_CACHE;
                break;
            case TYPE_PURCHASE_TEMP:
                path = PATH_ROOT_PURCHASE_TEMP_CACHE;
                break;
            // TYPE_NONE, TYPE_SYSTEM_FULL, TYPE_SYSTEM_DEMO and unknown codes all fall here, so
            // paths built from them start directly with the separator and key.
            default:
                path = "";
        }
        return path;
    }

    /**
     * Chains three steps: a track count query, size measurement on the disk executor, and delivery
     * of the assembled CacheStorageInfo on the main thread. A null listener returns before any
     * query is made.
     */
    public static void getCacheStorageInfo(Fragment fragment, DataProvider.OnResultListener<CacheStorageInfo> listener) {
        if (listener == null) {
            return;
        }

        // State flag 1 and a null keyword are passed to the count query; only the first element of
        // the result list is read below.
        CacheHelper.getTrackCount(1, fragment, null, new SimpleOnResultListener<List<Integer>>() {
            @Override
            public void onResult(DataParam param, @Nullable List<Integer> result) {
                super.onResult(param, result);

                // Storage sizes are measured on the disk executor, not in the callback thread,
                // because the measurements touch the file system.
                ExecutorPool.DISK.execute(new Runnable() {
                    @Override
                    public void run() {
                        double freeSpace = StorageUtils.getExternalStorageSize();
                        // Used space covers only the user and purchase roots, so temp, system and
                        // thumbnail-only storage outside them is not counted. With 100 MiB free
                        // (104857600), numCanDownloadTracks below becomes 104857600 / 5242880 =
                        // 20.
                        double usedSpace = StorageUtils.getUsedStorageSize(getPathRoot(CacheHelper.TYPE_USER)) + StorageUtils.getUsedStorageSize(getPathRoot(CacheHelper.TYPE_PURCHASE));
                        // estimated number of tracks that fit into the free space (5 MiB per track)
                        int numCanDownloadTracks = (int) (freeSpace / 5.24288E06);
                        int numDownloadedTracks = 0;
                        // A null or empty count result reports zero downloaded tracks instead of
                        // failing.
                        if (result != null && !result.isEmpty()) {
                            numDownloadedTracks = result.get(0);
                        }

                        final CacheStorageInfo info = new CacheStorageInfo();
                        info.freeSpace = freeSpace;
                        info.usedSpace = usedSpace;
                        info.numDownloadedTracks = numDownloadedTracks;
                        info.numCanDownloadTracks = numCanDownloadTracks;

                        // The result is posted back through a FragmentResponsable wrapping the
                        // caller's fragment, so delivery is tied to that fragment.
                        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(param, info);
                            }
                        }, new FragmentResponsable(fragment));
                    }
                });
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);
                // A failed count query is forwarded to the caller's listener, and no storage
                // measurement happens.
                listener.onFail(param, e);
            }
        });
    }

    /**
     * For example, TYPE_USER with key "123" gives PATH_ROOT_USER_CACHE + "/123".
     */
    public static String getPathCache(int type, String key) {
        return getPathRoot(type) + File.separator + key;
    }

    /**
     * The suffix goes on the key directory itself, so temp content sits in a sibling directory
     * such as ".../123_temp", not inside ".../123".
     */
    public static String getPathCacheTemp(int type, String key) {
        return getPathCache(type, key) + SUFFIX_TEMP;
    }

    public static String getPathCacheDel(int type, String key) {
        return getPathCache(type, key) + POSTFIX_DEL;
    }

    /**
     * Each cache type is checked against its own on-disk layout: purchase needs any .m4a file
     * inside the key directory, purchase temp needs a file named after the key inside that
     * directory, and every other type needs the M3U8 local file inside it.
     */
    public static boolean hasCache(int type, String key) {
        boolean result;

        // result starts false, so a missing directory or one holding no .m4a file reports no
        // cache.
        if (type == TYPE_PURCHASE) {
            result = false;
            String root = getPathCache(type, key);
            if (!TextUtils.isEmpty(root)) {
                File rootFile = new File(root);
                if (rootFile.exists() && rootFile.isDirectory()) {
                    String[] files = rootFile.list();
                    for (int i = 0; i < files.length; i++) {
                        String name = files[i];
                        if (new File(rootFile, name).isFile() && name.endsWith(".m4a")) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } else if (type == TYPE_PURCHASE_TEMP) {
            // For key "123" this checks PATH_ROOT_PURCHASE_TEMP_CACHE + "/123/123".
            String filePath = getPathCache(type, key) + File.separator + key;
            result = StoreUtils.isExistPathFile(filePath);
        } else {
            // This layout matches getSubPathCache, so hasCache(TYPE_USER, id) and
            // hasCacheBySubPath(TYPE_USER, getSubPathCache(id)) check the same file.
            String filePath = getPathCache(type, key) + File.separator + Constants.M3U8_LOCAL_FILE;
            result = StoreUtils.isExistPathFile(filePath);
        }

        return result;
    }

    /**
     * Only the DOWNLOAD_UNDOWNLOADABLE_ITEM error type triggers a lookup in the user cache; any
     * other error returns false without touching the disk.
     */
    public static boolean hasFallbackCache(String musicId, Exception e) {
        boolean result = false;

        ErrorType errorType = ExceptionHelper.getErrorType(e);
        switch (errorType) {
            case DOWNLOAD_UNDOWNLOADABLE_ITEM:
                result = hasCache(TYPE_USER, musicId);
                break;
        }

        return result;
    }

    /**
     * Returns the full path of an .m4a file inside the purchase key directory, or null when the
     * directory is missing or holds none.
     */
    public static String getPathPurchaseCache(String key) {
        String filePath = null;

        String root = getPathRoot(TYPE_PURCHASE) + File.separator + key;
        if (!TextUtils.isEmpty(root)) {
            File rootFile = new File(root);
            if (rootFile.exists() && rootFile.isDirectory()) {
                String[] files = rootFile.list();
                for (int i = 0; i < files.length; i++) {
                    String name = files[i];
                    if (new File(rootFile, name).isFile() && name.endsWith(".m4a")) {
                        // The loop does not stop at the first match, so when several .m4a files
                        // exist, the one listed last is returned.
                        filePath = root + File.separator + name;
                    }
                }
            }
        }

        return filePath;
    }


    /**
     * Takes a sub path that already starts with a separator, such as the output of
     * getSubPathCache, and prefixes the root for the given type.
     */
    public static boolean hasCacheBySubPath(int type, String subPath) {
        String cachePath = "";
        switch (type) {
            // System types keep an empty prefix, so the sub path is checked exactly as given.
            case TYPE_SYSTEM_DEMO:
            case TYPE_SYSTEM_FULL:
                // Do Nothing.
                break;
            case TYPE_USER:
                cachePath = PATH_ROOT_USER_CACHE;
                break;
            case TYPE_USER_TEMP:
                cachePath = PATH_ROOT_USER_TEMP_CACHE;
                break;
            case TYPE_PURCHASE:
                cachePath = PATH_ROOT_PURCHASE_CACHE;
                break;
            case TYPE_PURCHASE_TEMP:
                cachePath = PATH_ROOT_PURCHASE_TEMP_CACHE;
                break;
        }

        // An unknown type also keeps the empty prefix and behaves like the system types.
        return StoreUtils.isExistPathFile(cachePath + subPath);
    }

    public static String getPathFileUserCacheAlbumThumb(String albumId) {
        return PATH_ROOT_USER_CACHE_ALBUM_THUMB + File.separator + albumId;
    }

    public static String getPathFileUserCacheAlbumThumb() {
        return PATH_ROOT_USER_CACHE_ALBUM_THUMB;
    }

    public static String getPathFileUserCacheArtistThumb(String artistId) {
        return PATH_ROOT_USER_CACHE_ARTIST_THUMB + File.separator + artistId;
    }

    public static String getPathFileUserCacheArtistThumb() {
        return PATH_ROOT_USER_CACHE_ARTIST_THUMB;
    }

    /**
     * Returns null both for an empty id and for a thumbnail file that is not on disk, so callers
     * get a path only when the file exists.
     */
    public static String getUserCacheAlbumThumbPath(String albumId) {
        if (TextUtils.isEmpty(albumId)) {
            return null;
        }
        final String path = CacheHelper.getPathFileUserCacheAlbumThumb(albumId);
        if (!StoreUtils.isExistPathFile(path)) {
            return null;
        }
        return path;
    }

    public static String getUserCacheAlbumThumbPath(final Track track) {
        if (track == null) {
            return null;
        }
        return getUserCacheAlbumThumbPath(track.album);
    }

    public static String getUserCacheAlbumThumbPath(final Album album) {
        if (album == null) {
            return null;
        }
        return getUserCacheAlbumThumbPath(album.id);
    }

    public static String getUserCacheArtistThumbPath(final String artistId) {
        if (TextUtils.isEmpty(artistId)) {
            return null;
        }
        final String path = CacheHelper.getPathFileUserCacheArtistThumb(artistId);
        if (!StoreUtils.isExistPathFile(path)) {
            return null;
        }
        return path;
    }

    public static String getUserCacheArtistThumbPath(final Artist artist) {
        if (artist == null) {
            return null;
        }
        return getUserCacheArtistThumbPath(artist.id);
    }

    /**
     * Track metadata is stored as a file named "lyrics" inside the track's cache directory; the
     * three variants below differ only in root and temp suffix.
     */
    public static String getPathFileUserCacheMeta(String musicId) {
        return getPathCache(TYPE_USER, musicId) + File.separator + "lyrics";
    }

    /**
     * This writes inside the "<musicId>_temp" directory, which clearTempCache removes together
     * with the other temp entries.
     */
    public static String getPathFileUserCacheTempMeta(String musicId) {
        return getPathCacheTemp(TYPE_USER, musicId) + File.separator + "lyrics";
    }

    public static String getPathFilePurchaseMeta(String musicId) {
        return getPathCache(TYPE_PURCHASE, musicId) + File.separator + "lyrics";
    }

    public static String getPathFilePurchaseTempMeta(String musicId) {
        return getPathCacheTemp(TYPE_PURCHASE, musicId) + File.separator + "lyrics";
    }

    /**
     * Purchase metadata is preferred, but only when hasCache finds an .m4a file for the id;
     * otherwise the user cache metadata path is read.
     */
    public static PlayInfoCache.CacheTrack loadTrackUserCacheMeta(String musicId) {
        String path = null;

        if (hasCache(TYPE_PURCHASE, musicId)) {
            path = getPathFilePurchaseMeta(musicId);
        } else {
            path = getPathFileUserCacheMeta(musicId);
        }

        Object object = StoreUtils.loadObject(new File(path), true, false);
        // Any load result that is not a CacheTrack, a null result included, ends as a null return.
        if (object instanceof PlayInfoCache.CacheTrack) {
            return (PlayInfoCache.CacheTrack) object;
        }

        return null;
    }

    /**
     * Thumbnail size is capped by the screen width or 1440, whichever is smaller: a width of 1080
     * gives 1080, and 1600 gives 1440.
     */
    public static int getMaxSizeUserCacheThumb() {
        return Math.min(DisplayUtils.getCurrentWidth(), 1440);
    }

    /**
     * The temp metadata is written under the user temp key directory, and the save result from
     * StoreUtils is passed through.
     */
    public static boolean saveTempTrackUserCacheTempMeta(String musicId, PlayInfoCache.CacheTrack cacheTrack) {
        return StoreUtils.saveObject(CacheHelper.getPathFileUserCacheTempMeta(musicId), cacheTrack, true, true, false);
    }

    public static boolean saveTempTrackPurchaseTempMeta(String musicId, PlayInfoCache.CacheTrack cacheTrack) {
        return StoreUtils.saveObject(CacheHelper.getPathFilePurchaseTempMeta(musicId), cacheTrack, true, true, false);
    }

    /**
     * For music id "123" the result is "/123/" followed by Constants.M3U8_LOCAL_FILE.
     */
    public static String getSubPathCache(String musicId) {
        return MessageUtils.format(SUB_PATH_FORMAT, musicId);
    }

    /**
     * Takes the segment between the last two separators: for "/123/x", finalIndex is 4, the
     * previous separator is at 0, and the result is "123". An empty or null subPath returns null.
     */
    public static String getMusicId(String subPath) {
        String musicId = null;

        if (!TextUtils.isEmpty(subPath)) {
            int finalIndex = subPath.lastIndexOf(File.separator);
            musicId = subPath.subSequence(subPath.lastIndexOf(File.separator, finalIndex - 1) + 1, finalIndex).toString();
        }

        return musicId;
    }

    public static String getUrlLocalCache(String ip, int port, String musicId) {
        String subPath = getSubPathCache(musicId);
        String url = MessageUtils.format("http://{0}:{1,number,#}{2}", ip, port, subPath);

        return url;
    }

    /**
     * Object files go under the internal-storage root; cachePath is appended as a relative name.
     */
    public static String getPathFileUserCacheObjectFile(String cachePath) {
        return PATH_ROOT_USER_CACHE_RESULT + File.separator + cachePath;
    }

    /**
     * Each command method from here on builds a CacheCommand with a fixed code, sets only the
     * fields that request uses, and passes it to the service manager together with the optional
     * fragment and listener.
     */
    public static void startDownload(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        CacheCommand command = new CacheCommand.Builder(1).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void stopDownload(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        CacheCommand command = new CacheCommand.Builder(2).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void startTempTrackCacheDownload(Track track, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        CacheCommand command = new CacheCommand.Builder(3)
                .setTrackList(Collections.singletonList(track))
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void stopTempTrackCacheDownload(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        CacheCommand command = new CacheCommand.Builder(4).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /*
        Query
     */

    public static void getTrack(int targetSet, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<MoreList<Track>> listener) {
        // targetSet is sent as the command's state flags; the overloads below add an order type, a
        // page, a keyword, or an album, artist or playlist.
        CacheCommand command = new CacheCommand.Builder(10)
                .setStateFlags(targetSet)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void getTrack(int targetSet, @Nullable Fragment fragment, CacheCommand.OrderType orderType, @Nullable DataProvider.OnResultListener<MoreList<Track>> listener) {
        CacheCommand command = new CacheCommand.Builder(10)
                .setStateFlags(targetSet)
                .setOrderType(orderType)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void getTrack(int targetSet, String pageSection, String pageId, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<MoreList<Track>> listener) {
        CacheCommand command = new CacheCommand.Builder(10)
                .setStateFlags(targetSet)
                .setPage(pageSection, pageId)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void getTrack(int targetSet, String searchKeyword, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<MoreList<Track>> listener) {
        // The keyword is sent through setTrackId, not setSearchKeyword, which getTrackCount uses.
        CacheCommand command = new CacheCommand.Builder(10)
                .setStateFlags(targetSet)
                .setTrackId(searchKeyword)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /**
     * The album, artist and playlist overloads use different command codes, and their listeners
     * receive a plain List instead of a MoreList.
     */
    public static void getTrack(int targetSet, Album album, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Track>> listener) {
        CacheCommand command = new CacheCommand.Builder(25)
                .setStateFlags(targetSet)
                .setAlbum(album)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void getTrack(int targetSet, Artist artist, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Track>> listener) {
        CacheCommand command = new CacheCommand.Builder(26)
                .setStateFlags(targetSet)
                .setArtist(artist)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void getTrack(int targetSet, Playlist playlist, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Track>> listener) {
        CacheCommand command = new CacheCommand.Builder(27)
                .setStateFlags(targetSet)
                .setPlaylist(playlist)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /**
     * getCacheStorageInfo calls this with state flag 1 and reads the first element of the result
     * list as the downloaded track count.
     */
    public static void getTrackCount(int targetSet, @Nullable Fragment fragment, String searchKeyword, @Nullable DataProvider.OnResultListener<List<Integer>> listener) {
        CacheCommand command = new CacheCommand.Builder(11)
                .setStateFlags(targetSet)
                .setSearchKeyword(searchKeyword)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void getAlbum(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Album>> listener) {
        CacheCommand command = new CacheCommand.Builder(12).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void getArtist(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Artist>> listener) {
        CacheCommand command = new CacheCommand.Builder(13).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void getPlaylistList(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Playlist>> listener) {
        CacheCommand command = new CacheCommand.Builder(14).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void getDownloader(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Track>> listener) {
        CacheCommand command = new CacheCommand.Builder(23).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void getDownloaderState(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Integer>> listener) {
        CacheCommand command = new CacheCommand.Builder(24).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /*
        Sync
     */
    static void cacheTrackList(List<Track> trackList, boolean sync, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        // These two methods are package-private; the sync flag becomes the command's
        // start-cache-download setting.
        CacheCommand command = new CacheCommand.Builder(100)
                .setTrackList(trackList)
                .setStartCacheDownload(sync)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    static void cachePlaylistTracks(Playlist playlist, List<Track> trackList, boolean sync, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        CacheCommand command = new CacheCommand.Builder(102)
                .setPlaylist(playlist)
                .setTrackList(trackList)
                .setStartCacheDownload(sync)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /**
     * Null or empty lists become empty id lists instead of failing; playlists are identified by
     * entityId, and the order of playlistList is kept in the ordered id list.
     */
    public static void updatePlaylistList(List<Playlist> playlistList, List<Playlist> deletedIdList, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        List<String> syncIds = new ArrayList<>();
        if (playlistList != null && !playlistList.isEmpty()) {
            for (Playlist item : playlistList) {
                syncIds.add(item.entityId);
            }
        }
        List<String> deletedIds = new ArrayList<>();
        if (deletedIdList != null && !deletedIdList.isEmpty()) {
            for (Playlist item : deletedIdList) {
                deletedIds.add(item.entityId);
            }
        }
        CacheCommand command = new CacheCommand.Builder(202)
                .setOrderedIdList(syncIds)
                .setDeleteIdList(deletedIds)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /**
     * Both track lists must be non-null because they are iterated directly; tracks are identified
     * here by getWrapTrackId, not by id.
     */
    public static void updatePlaylistTrack(Playlist playlist, List<Track> playlistTrackList, List<Track> deleteTrackList, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        List<String> syncIds = new ArrayList<>();
        for (Track item : playlistTrackList) {
            syncIds.add(item.getWrapTrackId());
        }
        List<String> deletedIds = new ArrayList<>();
        for (Track item : deleteTrackList) {
            deletedIds.add(item.getWrapTrackId());
        }
        CacheCommand command = new CacheCommand.Builder(203)
                .setPlaylist(playlist)
                .setOrderedIdList(syncIds)
                .setDeleteIdList(deletedIds)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /**
     * The download queue and deletions are identified by plain track id, and queue order is kept
     * in the ordered id list.
     */
    public static void updateDownloaderView(List<Track> downloadQueue, List<Track> delete, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        List<String> syncIds = new ArrayList<>();
        for (Track item : downloadQueue) {
            syncIds.add(item.id);
        }
        List<String> deletedIds = new ArrayList<>();
        for (Track item : delete) {
            deletedIds.add(item.id);
        }
        CacheCommand command = new CacheCommand.Builder(204)
                .setOrderedIdList(syncIds)
                .setDeleteIdList(deletedIds)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /*
        Delete
     */

    public static void deleteTrack(List<Track> trackList, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        // Before the delete command is sent, playback is moved away from the track being deleted
        // if it is the one currently playing.
        List<String> ids = new ArrayList<>();
        for (Track item : trackList) {
            ids.add(item.id);
        }

        PlaybackUserInterfaceManager playbackUserInterfaceManager = PlaybackUserInterfaceManager.getInstance();
        PlaybackStatus status = playbackUserInterfaceManager.getCurrentStatus();
        String currentPlayingMusicId = null;
        if ((status != null) && (status.simpleTrack != null)) {
            currentPlayingMusicId = status.simpleTrack.musicId;
        }

        // currentPlayingMusicId is non-empty only when status was non-null, so status.referKey is
        // reachable here; select is called with index 0 and that refer key.
        if (!TextUtils.isEmpty(currentPlayingMusicId) && ids.contains(currentPlayingMusicId)) {
            playbackUserInterfaceManager.select(0, status.referKey);
        }

        CacheCommand command = new CacheCommand.Builder(210)
                .setDeleteIdList(ids)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void deleteAlbum(List<Album> albumList, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        List<String> ids = new ArrayList<>();
        for (Album item : albumList) {
            ids.add(item.id);
        }

        CacheCommand command = new CacheCommand.Builder(211)
                .setDeleteIdList(ids)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void deleteArtist(List<Artist> artistList, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        List<String> ids = new ArrayList<>();
        for (Artist item : artistList) {
            ids.add(item.id);
        }

        CacheCommand command = new CacheCommand.Builder(212)
                .setDeleteIdList(ids)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /**
     * Playlists are deleted by entityId, matching updatePlaylistList, while tracks, albums and
     * artists are deleted by id.
     */
    public static void deletePlaylistList(List<Playlist> playlistList, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        List<String> ids = new ArrayList<>();
        for (Playlist item : playlistList) {
            ids.add(item.entityId);
        }

        CacheCommand command = new CacheCommand.Builder(213)
                .setDeleteIdList(ids)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /*
        Assist
     */
    public static void setTrackToDimmed(Track track, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        // Only the track id travels in the command; a null track throws before any command is
        // built.
        CacheCommand command = new CacheCommand.Builder(400)
                .setTrackId(track.id)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void setTrackToDeleted(Track track, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        CacheCommand command = new CacheCommand.Builder(401)
                .setTrackId(track.id)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void updateLegacyTrack(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        CacheCommand command = new CacheCommand.Builder(405).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void restoreDeletedTrack(@Nullable Fragment fragment, @NonNull CacheCommand.OrderType orderType, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        CacheCommand command = new CacheCommand.Builder(406)
                .setOrderType(orderType)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void transformToBlockedTrack(@Nullable Fragment fragment, @NonNull List<String> musicIdList, @Nullable DataProvider.OnResultListener<List<Void>> listener) {
        // The ids are copied into a new ArrayList, so later changes to the caller's list do not
        // reach the command.
        ArrayList<String> param = new ArrayList<>(musicIdList);
        CacheCommand command = new CacheCommand.Builder(407)
                .setDeleteIdList(param)
                .build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void requestMetaTrackState(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Integer>> listener) {
        CacheCommand command = new CacheCommand.Builder(500).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void requestMetaTrackMinVersion(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Integer>> listener) {
        CacheCommand command = new CacheCommand.Builder(501).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void requestMetaCount(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<Map<String, Integer>> listener) {
        CacheCommand command = new CacheCommand.Builder(502).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    public static void requestOfflineTrackId(@Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<String>> listener) {
        CacheCommand command = new CacheCommand.Builder(503).build();
        CacheServiceUIManager.getInstance().requestCacheCommand(command, fragment, listener);
    }

    /**
     * Clears temp cache content so downloads restart under the new quality. When a download is
     * running, it is stopped first, then temp content is cleared and the download is restarted.
     */
    public static void changeSaveQuality(@Nullable final Fragment fragment, @Nullable final DataProvider.OnResultListener<List<Void>> listener) {
        int state = CacheServiceUIManager.getInstance().getLatestDownloaderStatus();
        boolean isDownloadStop = CacheState.isDownloaderStop(state);
        final boolean isDownloadOnGoing = CacheState.isDownloaderOnGoing(state);
        // If the status reads as stopped or not ongoing, temp content is cleared at once, and the
        // listener is never called on this path.
        if (isDownloadStop || !isDownloadOnGoing) {
            CacheHelper.clearTempCache();
        } else {
            // The restart happens only inside the stop callback, so clearing never runs while a
            // download is still writing.
            CacheHelper.stopDownload(fragment, new SimpleOnResultListener<List<Void>>() {
                @Override
                public void onResult(DataParam param, @Nullable List<Void> result) {
                    super.onResult(param, result);
                    CacheHelper.clearTempCache();

                    // 다운로드가 진행 중일 경우, 품질을 변경하면 저장이 멈춰졌다가 다운로드를 시작해 주어야 한다.
                    CacheHelper.startDownload(fragment, listener);
                }

                // If stopping fails, nothing is cleared, the download is not restarted, and the
                // caller's listener is not notified; only a log line is written.
                @Override
                public void onFail(DataParam param, @NonNull Exception e) {
                    super.onFail(param, e);
                    JavaUtils.log("WhatThe", "Download stop failed");
                }
            });
        }
    }

    /**
     * Holds the result of getCacheStorageInfo: free and used space as StorageUtils returns them,
     * plus the downloaded count and the 5 MiB-per-track estimate.
     */
    public static class CacheStorageInfo {
        public double freeSpace;
        public double usedSpace;
        public int numDownloadedTracks;
        public int numCanDownloadTracks;
    }

    /**
     * Reacts to a cached track whose file is gone. Entitled users (active ticket or purchased
     * track) are offered removal of the item from the list and the cache; everyone else gets the
     * ticket popup. Any null argument makes this a no-op.
     */
    public static void handleDeletedTrack(final Fragment fragment,
                                          final AbstractModelViewController<?> controller,
                                          final Track track,
                                          final int position,
                                          final BasicClickEventController<Track> clickEventController) {
        if (track == null || fragment == null || controller == null || clickEventController == null) {
            return;
        }

        final FragmentActivity activity = fragment.getActivity();
        // Entitlement is checked when the method is called, not when the dialog button is pressed.
        if (UserManager.getInstance().isAvailableActiveTicket() || track.isPurchased()) {
            new AlertMessageDialogFragment.Builder(activity)
                    .setType(6)
                    .setMessage(R.string.alert_message_cache_fail_nofile_delete)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.button_download_music_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The track is selected first so that the selection container read
                            // next includes it.
                            clickEventController.requestSelectItem(position, track);

                            ObservableList selectedItems = controller.getSelectableItemContainer();
                            AbstractAdapterItem adapterItem = clickEventController.getAdapterItem();
                            if (selectedItems == null || adapterItem == null) {
                                return;
                            }

                            // Every currently selected item is removed from the adapter, not only
                            // this track, before the selection is cleared and the view refreshed.
                            // Only this track is then sent to deleteTrack, with no listener.
                            adapterItem.removeSelectableItems(selectedItems.getList());
                            ModelHelper.clearSelectableItemContainer(selectedItems);
                            controller.notifyAdapterDataSetChanged();
                            CacheHelper.deleteTrack(Collections.singletonList(track), fragment, null);
                        }
                    })
                    .create()
                    .show(activity);
        } else {
            // Users without a ticket who have not purchased the track see the premium popup for
            // download music, with the track's image.
            PurchaseHelper.showRequireTicketPopup(activity, false, PremiumDialogFragment.Type.DOWNLOAD_MUSIC, ImageHelper.getImage(track));
        }
    }

    /**
     * SUFFIX_TEMP is the suffix getPathCacheTemp appends, so it matches the "<key>_temp" entries
     * that saveTempTrackUserCacheTempMeta writes under the user root.
     */
    private static void clearTempCache() {
        // 유저 캐시의 임시 파일용 캐시도 삭제.
        String userCacheRootPath = CacheHelper.getPathRoot(CacheHelper.TYPE_USER);
        StoreUtils.deleteAll(new File(userCacheRootPath), SUFFIX_TEMP);

        // The play-info memory cache is cleared along with the files, so both are reset together.
        UserCacheManager.getInstance().clearPlayInfoMemoryCache();
    }

    /**
     * Every type except TYPE_NONE counts as local, system full and demo caches included.
     */
    public static boolean isLocalCache(int localCacheType) {
        return (localCacheType != CacheHelper.TYPE_NONE);
    }

    /**
     * Collects cache counts from the cache service and local music counts from LocalMusicManager
     * in parallel, merges them into one map, and posts it with POST_OFFLINE_STATE once both have
     * finished.
     */
    public static void performUploadOfflineAndLocalState(@NonNull final Context context) {
        final HashMap<String, Integer> countMap = new HashMap<>();
        // The count of 2 matches the two sources; each callback path below counts down exactly
        // once, which the waiting task relies on.
        final CountDownLatch latch = new CountDownLatch(2);

        requestMetaCount(null, new SimpleOnResultListener<Map<String, Integer>>() {
            @Override
            public void onResult(DataParam param, @Nullable Map<String, Integer> result) {
                super.onResult(param, result);

                // A null or empty cache result adds no cache keys at all, so the posted map then
                // lacks trackCount, albumCount, artistCount and playlistCount; the latch is still
                // released in onFinally.
                if ((result == null) || result.isEmpty()) {
                    return;
                }

                putCountEntry("TRACK_COUNT", "trackCount", result, countMap);
                putCountEntry("ALBUM_COUNT", "albumCount", result, countMap);
                putCountEntry("ARTIST_COUNT", "artistCount", result, countMap);
                putCountEntry("PLAYLIST_COUNT", "playlistCount", result, countMap);
            }

            @Override
            public void onFinally(DataParam param) {
                super.onFinally(param);
                latch.countDown();
            }
        });

        // The local counts keep their key names; both onResult and onFail end in release so the
        // latch always drops.
        LocalMusicManager.getInstance().getCount(context, new OnResult<Map<String, Integer>>() {
            @Override
            public void onResult(Map<String, Integer> result) {
                if ((result != null) && !result.isEmpty()) {
                    putCountEntry("localTrackCount", "localTrackCount", result, countMap);
                    putCountEntry("localAlbumCount", "localAlbumCount", result, countMap);
                    putCountEntry("localArtistCount", "localArtistCount", result, countMap);
                }
                release();
            }

            // A local count failure reports -1 for all three local counts, which tells it apart
            // from a real zero.
            @Override
            public void onFail(Throwable throwable) {
                Map<String, Integer> result = new HashMap<>();
                result.put("localTrackCount", -1);
                result.put("localAlbumCount", -1);
                result.put("localArtistCount", -1);
                putCountEntry("localTrackCount", "localTrackCount", result, countMap);
                putCountEntry("localAlbumCount", "localAlbumCount", result, countMap);
                putCountEntry("localArtistCount", "localArtistCount", result, countMap);
                release();
            }

            private void release() {
                latch.countDown();
            }
        });

        // Waiting on the latch happens on the task executor, so the calling thread is never
        // blocked.
        ExecutorPool.TASK.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted wait is swallowed and the map is posted with whatever counts
                    // have arrived so far.
                    latch.await();
                } catch (InterruptedException e) {
                    JavaUtils.eat(e);
                }

                // The merged map becomes the request body, and the query is sent with no result
                // listener.
                ApiParam param = new ApiParam.Builder(ApiRaw.POST_OFFLINE_STATE)
                        .setContent(countMap)
                        .create();
                DataProvider.query(new ApiAccess(), param, null);
            }
        });
    }

    /**
     * Copies one count under a new key, defaulting to 0 when the source lacks it: source
     * {"TRACK_COUNT": 12} gives trackCount = 12, while a missing "ALBUM_COUNT" gives albumCount =
     * 0.
     */
    private static void putCountEntry(String sourceKey, String targetKey, Map<String, Integer> source, Map<String, Integer> target) {
        if (source.containsKey(sourceKey)) {
            target.put(targetKey, source.get(sourceKey));
        } else {
            target.put(targetKey, 0);
        }
    }
}
