/*
 * Central helper for a music cache: it maps cache type codes to storage directories and builds
 * file paths, thumbnail lookups and lyrics metadata I/O on top of them. It also packs requests
 * into CacheCommand objects and sends them to the CacheServiceUIManager singleton. The directory
 * roots are static fields computed when the class first loads, and every path method builds on
 * them. Each command method tags its request with a fresh random UUID and returns at once, so
 * results arrive only through the listener it was given. changeSaveQuality is the one method that
 * chains calls: stop the download, clear temporary files, then restart.
 */
package com.linecorp.linemusic.android.cache;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.cache.aidl.CacheCommand;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.PlaceType;
import com.linecorp.linemusic.android.model.SimpleSuccess;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCache;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.UserCacheTrackInfo;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * All members are static, so the class is used only through its static methods and constants,
 * never through an instance.
 */
public class CacheHelper {

	// create once.
	public static final String PATH_ROOT_USER_CACHE_RESULT = StoreUtils.ensurePath(DataProvider.getInternalFilesDir() + "/.r");

	// create once.
	public static final String PATH_ROOT_USER_CACHE = StoreUtils.ensurePath(DataProvider.getExternalFilesDir() + "/.uc");

	// create once.
	public static final String PATH_ROOT_USER_TEMP_CACHE = StoreUtils.ensurePath(DataProvider.getExternalFilesDir() + "/.uct");

	// create once.
	public static final String PATH_ROOT_USER_CACHE_ALBUM_THUMB = StoreUtils.ensurePath(DataProvider.getExternalFilesDir() + "/.uc/.alt");

	// create once.
	public static final String PATH_ROOT_USER_CACHE_ARTIST_THUMB = StoreUtils.ensurePath(DataProvider.getExternalFilesDir() + "/.uc/.art");

	// create once.
	public static final String PATH_ROOT_SYSTEM_FULL_CACHE = StoreUtils.ensurePath(DataProvider.getExternalCacheDir() + "/.hl");

	// create once.
	public static final String PATH_ROOT_SYSTEM_DEMO_CACHE = StoreUtils.ensurePath(DataProvider.getExternalCacheDir() + "/.hld");

	/**
	 * Produces "/<id>/" followed by the local playlist file name once getSubPathCache fills in the
	 * placeholder. The leading slash is what lets hasCacheBySubPath and getUrlLocalCache append
	 * the result directly to a root or host.
	 */
	private static final String subPathFormat = "/{0}/" + Constants.M3U8_LOCAL_FILE;

	/**
	 * Appended to a cache directory path by getPathCacheTemp; clearTempCache passes the same value
	 * to StoreUtils.deleteAll, which ties the two together.
	 */
	public static final String POSTFIX_TEMP = "_temp";
	/**
	 * Appended by getPathCacheDel to form the sibling path that carries this postfix.
	 */
	public static final String POSTFIX_DEL = "_del";
	/**
	 * Holds the same text as POSTFIX_TEMP.
	 */
	public static final String SUFFIX_TEMP = "_temp";

	/**
	 * Cache type codes. TYPE_NONE is the only value isLocalCache treats as non-local, and
	 * getPathRoot maps it, like any unknown code, to an empty root.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_USER = 1;
	public static final int TYPE_SYSTEM_FULL = 2;
	public static final int TYPE_SYSTEM_DEMO = 3;
	public static final int TYPE_USER_TEMP = 4;

	/**
	 * Only the default branch reads enhanceCache; the named place types always get fixed rules. A
	 * switch on a null enum throws NullPointerException, which is why the argument must be
	 * non-null.
	 */
	public static CacheTypeRules getCacheRules(@NonNull PlaceType cachePlaceType, boolean enhanceCache) {
		CacheTypeRules cacheTypeRules;

		switch (cachePlaceType) {
			case LineMusic:
				cacheTypeRules = CacheTypeRules.MUSIC_APP_DEFAULT;
				break;

			case LineTimeline:
			case LineChatRoom:
				cacheTypeRules = CacheTypeRules.LINE_APP_DEFAULT;
				break;

			case LineTimelineHome:
			case LineProfile:
				cacheTypeRules = CacheTypeRules.LINE_APP_ENHANCE_CACHE;
				break;

			// Any place type not listed above lands here. For example, enhanceCache true gives
			// MUSIC_APP_DEFAULT and false gives LINE_APP_DEFAULT.
			default:
				if (enhanceCache)
					cacheTypeRules = CacheTypeRules.MUSIC_APP_DEFAULT;
				else
					cacheTypeRules = CacheTypeRules.LINE_APP_DEFAULT;
				break;
		}

		return cacheTypeRules;
	}

	/**
	 * Any non-zero code counts as local, including codes that getPathRoot does not recognise.
	 */
	public static boolean isLocalCache(int cacheType) {
		return cacheType != TYPE_NONE;
	}

	/**
	 * Returns an empty string for TYPE_NONE or any unknown code. Callers that append a separator
	 * then get a path that starts at the filesystem root, for example "/abc".
	 */
	public static String getPathRoot(int cacheType) {
		String pathRoot;

		switch (cacheType) {
			case TYPE_SYSTEM_FULL:
				pathRoot = PATH_ROOT_SYSTEM_FULL_CACHE;
				break;

			case TYPE_SYSTEM_DEMO:
				pathRoot = PATH_ROOT_SYSTEM_DEMO_CACHE;
				break;

			case TYPE_USER_TEMP:
				pathRoot = PATH_ROOT_USER_TEMP_CACHE;
				break;

			case TYPE_USER:
				pathRoot = PATH_ROOT_USER_CACHE;
				break;

			default:
				pathRoot = "";
				break;
		}

		return pathRoot;
	}

	/**
	 * Builds root + separator + subPath. For example, TYPE_USER with "abc" gives
	 * PATH_ROOT_USER_CACHE + "/abc".
	 */
	public static String getPathCache(int cacheType, String subPath) {
		return getPathRoot(cacheType) + File.separator + subPath;
	}

	/**
	 * Adds the postfix to the whole directory name, not inside it. For example, TYPE_USER with
	 * "abc" gives PATH_ROOT_USER_CACHE + "/abc_temp".
	 */
	public static String getPathCacheTemp(int cacheType, String subPath) {
		return getPathCache(cacheType, subPath) + POSTFIX_TEMP;
	}

	public static String getPathCacheDel(int cacheType, String subPath) {
		return getPathCache(cacheType, subPath) + POSTFIX_DEL;
	}

	/**
	 * Takes a bare id and checks for the local playlist file inside that id's directory under the
	 * chosen root.
	 */
	public static boolean hasCache(int cacheType, String subPath) {
		String path = getPathCache(cacheType, subPath);
		// Adds the playlist file name. The directory path alone only shows where the file would
		// be, not whether the download finished.
		path += File.separator + Constants.M3U8_LOCAL_FILE;
		return StoreUtils.isExistPathFile(path);
	}

	/**
	 * Unlike hasCache, this inserts no separator between root and subPath, so subPath must begin
	 * with one. The output of getSubPathCache does, so hasCacheBySubPath(type,
	 * getSubPathCache(id)) checks the same file as hasCache(type, id).
	 */
	public static boolean hasCacheBySubPath(int cacheType, String subPath) {
		String pathRoot;

		switch (cacheType) {
			case TYPE_SYSTEM_FULL:
				pathRoot = PATH_ROOT_SYSTEM_FULL_CACHE;
				break;

			case TYPE_SYSTEM_DEMO:
				pathRoot = PATH_ROOT_SYSTEM_DEMO_CACHE;
				break;

			case TYPE_USER_TEMP:
				pathRoot = PATH_ROOT_USER_TEMP_CACHE;
				break;

			case TYPE_USER:
				pathRoot = PATH_ROOT_USER_CACHE;
				break;

			default:
				pathRoot = "";
				break;
		}
		
		// If subPath lacks a leading separator, the root and the subPath run together into a
		// different file name.
		return StoreUtils.isExistPathFile(pathRoot + subPath);
	}

	/**
	 * Thumbnails are stored as files named by the album id inside the .alt folder, which sits
	 * under the user cache root.
	 */
	public static String getPathFileUserCacheAlbumThumb(final String albumId) {
		return PATH_ROOT_USER_CACHE_ALBUM_THUMB + File.separator + albumId;
	}

	/**
	 * The bare directory, without a file name.
	 */
	public static String getPathFileUserCacheAlbumThumb() {
		return PATH_ROOT_USER_CACHE_ALBUM_THUMB;
	}

	public static String getPathFileUserCacheArtistThumb(final String artistId) {
		return PATH_ROOT_USER_CACHE_ARTIST_THUMB + File.separator + artistId;
	}

	public static String getPathFileUserCacheArtistThumb() {
		return PATH_ROOT_USER_CACHE_ARTIST_THUMB;
	}

	/**
	 * Returns a path only when the thumbnail file actually exists. A null or empty id, or a
	 * missing file, both give null, so callers can fall back to another image source.
	 */
	public static String getUserCacheAlbumThumbPath(String albumId) {
		String filePath = null;

		if (!TextUtils.isEmpty(albumId)) {
			filePath = getPathFileUserCacheAlbumThumb(albumId);

			if (!StoreUtils.isExistPathFile(filePath)) {
				filePath = null;
			}
		}

		return filePath;
	}

	/**
	 * Passes track.album on to an overload and returns null for a null track.
	 */
	public static String getUserCacheAlbumThumbPath(Track track) {
		String filePath = null;

		if (track != null) {
			filePath = getUserCacheAlbumThumbPath(track.album);
		}

		return filePath;
	}

	/**
	 * Looks up by album.id and returns null for a null album.
	 */
	public static String getUserCacheAlbumThumbPath(Album album) {
		String filePath = null;

		if (album != null) {
			filePath = getUserCacheAlbumThumbPath(album.id);
		}

		return filePath;
	}

	/**
	 * Same lookup as the album version, but in the artist thumbnail folder: null for an empty id
	 * or a missing file.
	 */
	public static String getUserCacheArtistThumbPath(String artistId) {
		String filePath = null;

		if (!TextUtils.isEmpty(artistId)) {
			filePath = getPathFileUserCacheArtistThumb(artistId);

			if (!StoreUtils.isExistPathFile(filePath)) {
				filePath = null;
			}
		}

		return filePath;
	}

	/**
	 * Looks up by artist.id and returns null for a null artist.
	 */
	public static String getUserCacheArtistThumbPath(Artist artist) {
		String filePath = null;

		if (artist != null) {
			filePath = getUserCacheArtistThumbPath(artist.id);
		}

		return filePath;
	}

	/**
	 * The metadata file is named "lyrics" and sits inside the track's final cache directory under
	 * the user root.
	 */
	public static String getPathFileUserCacheMeta(final String musicId) {
		return getPathCache(CacheHelper.TYPE_USER, musicId) + File.separator + "lyrics";
	}

	/**
	 * Points into the "_temp" sibling directory, so loadTrackUserCacheMeta does not see a file
	 * written here under the same id. clearTempCache removes it together with the other temp
	 * entries.
	 */
	public static String getPathFileUserCacheTempMeta(final String musicId) {
		return getPathCacheTemp(CacheHelper.TYPE_USER, musicId) + File.separator + "lyrics";
	}

	/**
	 * Returns null when nothing loads or when the loaded object is of another type, because
	 * instanceof is false for null and for non-matching classes.
	 */
	public static PlayInfoCache.CacheTrack loadTrackUserCacheMeta(final String musicId) {
		final String filePath = getPathFileUserCacheMeta(musicId);
		final Object object = StoreUtils.loadObject(new File(filePath), true, false);
		PlayInfoCache.CacheTrack ret = null;

		if (object instanceof PlayInfoCache.CacheTrack)
			ret = (PlayInfoCache.CacheTrack) object;

		return ret;
	}

	/**
	 * Caps the current display width. For example, a width of 1440 gives 1182 and a width of 720
	 * stays 720.
	 */
	public static int getMaxSizeUserCacheThumb() {
		int ret = DisplayUtils.getCurrentWidth();
		ret = Math.min(ret, 1182);
		return ret;
	}

	/**
	 * Writes to the temp metadata path and passes through the boolean result from
	 * StoreUtils.saveObject.
	 */
	public static boolean saveTempTrackUserCacheTempMeta(final String musicId, final PlayInfoCache.CacheTrack cacheTrack) {
		final String filePath = getPathFileUserCacheTempMeta(musicId);
		final boolean ret = StoreUtils.saveObject(filePath, cacheTrack, true, true, false);
		return ret;
	}

	// get Sub Path
	public static String getSubPathCache(String id) {
		// For id "abc" the result is "/abc/" followed by the playlist file name, ready to append
		// to a root or a host and port.
		String subPath = MessageUtils.format(subPathFormat, id);
		return subPath;
	}

	/**
	 * Returns the name of the directory that holds the file. For "/x/.uc/abc/list.m3u8", last
	 * points at the final separator and first at the one before it, so the result is "abc". The
	 * path must contain at least one separator.
	 */
	public static String getMusicId(final String filePath) {
		String ret = null;

		if (!TextUtils.isEmpty(filePath)) {
			final int last = filePath.lastIndexOf(File.separator);
			// Searches backwards from just before the last separator to find where the parent
			// directory name starts.
			final int first = filePath.lastIndexOf(File.separator, last - 1);
			// Takes the text strictly between the two separators; adding 1 to first skips the
			// separator itself.
			final CharSequence sequence = filePath.subSequence(first + 1, last);
			ret = sequence.toString();
		}

		return ret;
	}

	// get Local Cache Url
	public static String getUrlLocalCache(String address, int port, String musicId) {
		String subPath = getSubPathCache(musicId);
		return MessageUtils.format("http://{0}:{1,number,#}{2}", address, port, subPath);
	}

	/**
	 * Object files live under the internal files directory, unlike the other user cache roots,
	 * which sit in external storage.
	 */
	public static String getPathFileUserCacheObjectFile(String fileName) {
		return PATH_ROOT_USER_CACHE_RESULT + File.separator + fileName;
	}

	/**
	 * Sends a command with only its code set. Like every command method here, it returns before
	 * the service answers.
	 */
	public static void requestDownload(@Nullable Fragment fragment,
											  @Nullable DataProvider.OnResultListener<List<Void>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(1).build();
		// A new random UUID on each call gives every request its own id, even when the same
		// command is sent twice.
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Shares the path of requestDownload and differs only in the command code. changeSaveQuality
	 * depends on its listener being called back before it restarts.
	 */
	public static void stopDownload(@Nullable Fragment fragment,
										   @Nullable DataProvider.OnResultListener<List<Void>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(2).build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Carries the track and the ring-back flag in the command; the listener expects a list of
	 * tracks.
	 */
	public static void requestRingToneCacheDownload(Track track, boolean isRingBackTone,
														   @Nullable Fragment fragment,
														   @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(3)
				.setTrack(track)
				.setRingBackTone(isRingBackTone)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	public static void stopRingToneCacheDownload(@Nullable Fragment fragment,
														@Nullable DataProvider.OnResultListener<List<Void>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(4).build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * If the downloader is running with queued work, this stops it, clears temp files and
	 * restarts. Otherwise it only clears temp files, and onResultListener is never called on that
	 * path.
	 */
	public static void changeSaveQuality(@Nullable final Fragment fragment,
												@Nullable final DataProvider.OnResultListener<List<Void>> onResultListener) {

		// Reads the last state the UI manager recorded, which may not match a state change still
		// in flight.
		final int downloadState = CacheServiceUIManager.getInstance().getLatestDownloadState();

		// Both conditions must hold. A stopped downloader, or one with no queue in progress, takes
		// the plain clear branch.
		if (!CacheState.isDownloaderStop(downloadState) && CacheState.isQueueOnGoing(downloadState)) {
			// The rest of the work happens only in the callbacks, so temp files stay in place
			// until the stop has been reported.
			CacheHelper.stopDownload(fragment, new SimpleOnResultListener<List<Void>>() {
				@Override
				public void onResult(DataParam param, @Nullable List<Void> result) {
					super.onResult(param, result);

					// Runs after the stop result, so files are not deleted while a download is
					// still writing them.
					CacheHelper.clearTempCache();

					// Restarts with the caller's listener, so the caller hears only about the
					// restart, not the stop.
					CacheHelper.requestDownload(fragment, onResultListener);
				}

				// On failure, only a log line is written: temp files stay and the caller's
				// listener is not invoked.
				@Override
				public void onFail(DataParam param, @NonNull Exception e) {
					super.onFail(param, e);
					JavaUtils.log("WhatThe", "Download stop failed");
				}
			});
		} else {
			// No download is running here, so temp files can be cleared at once and synchronously.
			CacheHelper.clearTempCache();
		}
	}

	/**
	 * Removes temp entries under the user cache root, then drops the in-memory play info, so the
	 * two are cleared together.
	 */
	private static void clearTempCache() {
		final String pathRoot = CacheHelper.getPathRoot(TYPE_USER);
		File root = new File(pathRoot);
		StoreUtils.deleteAll(root, POSTFIX_TEMP);

		// Clearing the memory cache after the files keeps it from holding entries that refer to
		// temp data just deleted.
		UserCacheManager.getInstance().clearPlayInfoMemoryCache();
	}

	/**
	 * State flags narrow which cached tracks come back. The album and artist overloads below send
	 * the same command code with one extra filter field.
	 */
	public static void getTrackList(int state,
										   @Nullable Fragment fragment,
										   @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(10)
				.setStateFlags(state)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Sends a command with only its code set; results come back as albums.
	 */
	public static void getTrackTypeAlbum(@Nullable Fragment fragment,
												@Nullable DataProvider.OnResultListener<List<com.linecorp.linemusic.android.model.album.Album>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(11)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Same form as getTrackTypeAlbum, but the listener receives artists.
	 */
	public static void getTrackTypeArtist(@Nullable Fragment fragment,
												 @Nullable DataProvider.OnResultListener<List<Artist>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(12)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Same code as the state-only getTrackList, with the album attached as an extra filter.
	 */
	public static void getTrackList(final int state,
										   final com.linecorp.linemusic.android.model.album.Album album,
										   @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(10)
				.setAlbum(album)
				.setStateFlags(state)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Same code again, with the artist attached instead of an album.
	 */
	public static void getTrackList(final int state, Artist artist,
										   @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(10)
				.setArtist(artist)
				.setStateFlags(state)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Album list filtered by the given state flags.
	 */
	public static void getAlbumList(int state,
										   @Nullable Fragment fragment,
										   @Nullable DataProvider.OnResultListener<List<com.linecorp.linemusic.android.model.album.Album>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(13)
				.setStateFlags(state)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Playlist list filtered by state flags, sent with its own command code.
	 */
	public static void getPlaylistList(int state, @Nullable Fragment fragment,
											  @Nullable DataProvider.OnResultListener<List<Playlist>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(14)
				.setStateFlags(state)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The album and playlist overloads share one code and differ only in which container field is
	 * set.
	 */
	public static void getDetailTrackList(int state,
												 final com.linecorp.linemusic.android.model.album.Album album,
												 @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(15)
				.setAlbum(album)
				.setStateFlags(state)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	public static void getDetailTrackList(int state,
												 final Playlist playlist, @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(15)
				.setPlaylist(playlist)
				.setStateFlags(state)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The listener type is a list of Parcelable, so the caller must check the element types it
	 * gets back.
	 */
	public static void getDownloadQueueList(@Nullable Fragment fragment,
												   @Nullable DataProvider.OnResultListener<List<? extends Parcelable>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(16).build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The album and playlist overloads share one code; only the container field differs.
	 */
	public static void getDownloadQueueDetailList(final com.linecorp.linemusic.android.model.album.Album album,
														 @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(17).setAlbum(album).build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	public static void getDownloadQueueDetailList(final Playlist playlist,
														 @Nullable Fragment fragment, @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(17)
				.setPlaylist(playlist)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Like getDownloadQueueList, it returns mixed Parcelable items.
	 */
	public static void getTopMyMusic(@Nullable Fragment fragment,
											@Nullable DataProvider.OnResultListener<List<? extends Parcelable>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(18).build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Sends a command with only its code set; the listener receives tracks.
	 */
	public static void getTopMyMusicTracks(@Nullable Fragment fragment,
												  @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(19).build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The count arrives as a SimpleValue list in the listener, not as a return value.
	 */
	public static void getTrackCount(@Nullable Fragment fragment,
											@Nullable DataProvider.OnResultListener<List<SimpleValue>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(20).build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Same form as getTrackCount, with the command code for albums.
	 */
	public static void getAlbumCount(@Nullable Fragment fragment,
											@Nullable DataProvider.OnResultListener<List<SimpleValue>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(21).build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	public static void getPlaylistCount(@Nullable Fragment fragment,
											   @NonNull DataProvider.OnResultListener<List<SimpleValue>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(22).build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The three putCache overloads use separate codes: bare tracks, tracks with an album, and
	 * tracks with a playlist. Each carries the flag saying whether to also request a download.
	 */
	public static void putCache(List<Track> trackList,
									   boolean isRequestCacheDownload,
									   @Nullable Fragment fragment,
									   @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(100)
				.setTrackList(trackList)
				.setRequestCacheDownload(isRequestCacheDownload)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Adds the album next to the track list under its own code, so the service can tell it apart
	 * from a plain track put.
	 */
	public static void putCache(Album album, List<Track> trackList,
									   boolean isRequestCacheDownload,
									   @Nullable Fragment fragment,
									   @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(101)
				.setTrackList(trackList)
				.setAlbum(album)
				.setRequestCacheDownload(isRequestCacheDownload)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The playlist version of the put, using the third code.
	 */
	public static void putCache(Playlist playlist, List<Track> trackList,
									   boolean isRequestCacheDownload, @Nullable Fragment fragment,
									   @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(102)
				.setTrackList(trackList)
				.setPlaylist(playlist)
				.setRequestCacheDownload(isRequestCacheDownload)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Carries both the tracks to update and the tracks whose info is removed, in one command.
	 */
	public static void updateTrackList(List<Track> updateTrackList,
											  List<Track> removeInfoTrackList,
											  @Nullable Fragment fragment,
											  @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(200)
				.setTrackList(updateTrackList)
				.setDeleteTrackList(removeInfoTrackList)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Only the delete list is set, and it uses its own code rather than the update code with an
	 * empty update list.
	 */
	public static void deleteTrackList(List<Track> removeInfoTrackList,
											  @Nullable Fragment fragment,
											  @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(210)
				.setDeleteTrackList(removeInfoTrackList)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Reuses the code of updateTrackList but sets no update list, only the delete list plus the
	 * album.
	 */
	public static void updateTrackTypeAlbum(Album album, List<Track> removeInfoTrackList,
												   @Nullable Fragment fragment,
												   @Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(200)
				.setDeleteTrackList(removeInfoTrackList)
				.setAlbum(album)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Same code and shape as updateTrackTypeAlbum, with the artist in place of the album.
	 */
	public static void updateTrackTypeArtist(Artist artist, List<Track> removeInfoTrackList,
													@Nullable Fragment fragment,
													@Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(200)
				.setDeleteTrackList(removeInfoTrackList)
				.setArtist(artist)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Album update and removal lists travel together under their own code.
	 */
	public static void updateAlbumList(List<com.linecorp.linemusic.android.model.album.Album> updateAlbumList,
											  List<com.linecorp.linemusic.android.model.album.Album> removeInfoAlbumList,
											  @Nullable Fragment fragment,
											  @Nullable DataProvider.OnResultListener<List<com.linecorp.linemusic.android.model.album.Album>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(201)
				.setAlbumList(updateAlbumList)
				.setDeleteAlbumList(removeInfoAlbumList)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The removal list for playlists is passed in a parameter named removeInfoAlbumList, but it is
	 * set as the playlist delete list.
	 */
	public static void updatePlaylistList(List<Playlist> updatePlaylistList,
												 List<Playlist> removeInfoAlbumList,
												 @Nullable Fragment fragment,
												 @Nullable DataProvider.OnResultListener<List<Playlist>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(202)
				.setPlaylistList(updatePlaylistList)
				.setDeletePlaylistList(removeInfoAlbumList)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The album and playlist overloads share one code; only the container field differs.
	 */
	public static void updateDetailTrackList(Album album,
													List<Track> updateTrackList,
													List<Track> removeInfoTrackList,
													@Nullable Fragment fragment,
													@Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(203)
				.setTrackList(updateTrackList)
				.setDeleteTrackList(removeInfoTrackList)
				.setAlbum(album)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The playlist form of updateDetailTrackList.
	 */
	public static void updateDetailTrackList(Playlist playlist,
													List<Track> updateTrackList,
													List<Track> removeInfoTrackList,
													@Nullable Fragment fragment,
													@Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(203)
				.setTrackList(updateTrackList)
				.setDeleteTrackList(removeInfoTrackList)
				.setPlaylist(playlist)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Works on queue item id strings rather than model objects.
	 */
	public static void updateDownloadQueueList(List<String> downloadQueueItemIdList,
													  List<String> removeInfoQueueIdList,
													  @Nullable Fragment fragment,
													  @Nullable DataProvider.OnResultListener<List<? extends Parcelable>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(204)
				.setQueueItemIdList(downloadQueueItemIdList)
				.setDeleteQueueItemIdList(removeInfoQueueIdList)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The album and playlist overloads share one code; only the container field differs.
	 */
	public static void updateDownloadQueueDetailList(Album album,
															List<Track> updateTrackList,
															List<Track> removeInfoTrackList,
															@Nullable Fragment fragment,
															@Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(205)
				.setTrackList(updateTrackList)
				.setDeleteTrackList(removeInfoTrackList)
				.setAlbum(album)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * The playlist form of updateDownloadQueueDetailList.
	 */
	public static void updateDownloadQueueDetailList(Playlist playlist,
															List<Track> updateTrackList,
															List<Track> removeInfoTrackList,
															@Nullable Fragment fragment,
															@Nullable DataProvider.OnResultListener<List<Track>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(205)
				.setTrackList(updateTrackList)
				.setDeleteTrackList(removeInfoTrackList)
				.setPlaylist(playlist)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Answers with UserCacheTrackInfo entries, while checkAlbum and checkPlaylist answer with
	 * SimpleSuccess.
	 */
	public static void checkTrack(Track track,
										 @Nullable Fragment fragment,
										 @Nullable DataProvider.OnResultListener<List<UserCacheTrackInfo>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(300)
				.setTrack(track)
				.build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Sends the album under its own check code; the result is a SimpleSuccess list.
	 */
	public static void checkAlbum(Album album,
										 @Nullable Fragment fragment,
										 @Nullable DataProvider.OnResultListener<List<SimpleSuccess>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(301)
				.setAlbum(album)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Sends the playlist under its own check code.
	 */
	public static void checkPlaylist(Playlist Playlist,
											@Nullable Fragment fragment,
											@Nullable DataProvider.OnResultListener<List<SimpleSuccess>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(302)
				.setPlaylist(Playlist)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Sends only the track, so the command applies to that one track.
	 */
	public static void setCacheToDimmed(Track track,
											   @Nullable Fragment fragment,
											   @Nullable DataProvider.OnResultListener<List<Void>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(400)
				.setTrack(track)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Has the same shape as setCacheToDimmed but uses a different code.
	 */
	public static void setCacheToDeleted(final Track track,
												@Nullable Fragment fragment,
												@Nullable DataProvider.OnResultListener<List<Void>> onResultListener) {

		final CacheCommand command = new CacheCommand.Builder(401)
				.setTrack(track)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Sends a command with no fields set; any selection is left to the service side.
	 */
	public static void recoveryDeleted(@Nullable Fragment fragment,
											  @Nullable DataProvider.OnResultListener<List<Void>> onResultListener) {
		final CacheCommand command = new CacheCommand.Builder(402).build();
		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}

	/**
	 * Sends a command with no fields set; completion is signalled only through the listener.
	 */
	public static void updateLegacyMetadata(@Nullable Fragment fragment,
												   @Nullable DataProvider.OnResultListener<List<Void>> onResultListener) {
		CacheCommand command = new CacheCommand.Builder(404)
				.build();

		CacheServiceUIManager.getInstance().requestCacheCommand(UUID.randomUUID().toString(), command, fragment, onResultListener);
	}
}
