/*
 * Keeps cache type 3 (the demo cache) on disk, with a persisted LRU index from musicId to
 * downloaded path. The singleton loads the index when it is created. If the index file is missing
 * or unreadable, it wipes the cached files and starts empty. Each completed download is added to
 * the index and saved on the DISK executor. Once the index passes 500 entries, the least recently
 * used entry is evicted and its cached file deleted. makeCache short-circuits when the track is
 * already cached, replaying a synthetic success sequence through the callback.
 */
package com.linecorp.linemusic.android.cache;

import android.text.TextUtils;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Demo Cache Manager
 */
public class DemoCacheManager extends AbstractCacheManager {

	public static final String TAG = "DemoCacheManager";

	/**
	 * Access-ordered map from musicId to local path; only set by loadIndex.
	 */
	private LruUrlIndex index;

	public static DemoCacheManager getInstance() {
		// Holder-class idiom: the instance, and so the index load, is created on the first
		// getInstance call.
		return InstanceHolder.instance;
	}

	// 생성자
	private DemoCacheManager() {
		loadIndex();
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public int getCacheType() {
		// Same type number that CacheHelper and PlaybackCacheHandler use to locate demo cache
		// files.
		return 3;
	}

	@Override
	public void onDownloaded(final String musicId, final String path) {
		index.put(musicId, path);

		// Saves the whole index on each download, off the calling thread.
		persistIndex();
	}

	@Override
	public void onDownloadCanceled(final String musicId) {}

	@Override
	public void onDownloadFailed(final String musicId, final Exception e) {}

	@Override
	public void makeCache(final String musicId, final String m3u8Url, final String akey, final CacheTypeRules cacheTypeRules, final OnCallback callback) {
		JavaUtils.log(TAG, "makeCache() - musicId: {0}, m3u8Url: {1}, akey: {2}", musicId, m3u8Url, akey);

		// An existing cache is reported through the callback as try, 100 of 100 progress, then
		// downloaded. Callers see the same events as for a real download.
		if (CacheHelper.hasCache(3, musicId)) {
			final CallbackDelegate delegate = new CallbackDelegate(callback);
			delegate.onTry(musicId);
			delegate.onChange(musicId, 100, 100);
			delegate.onDownloaded(musicId, CacheHelper.getPathCache(3, musicId));
		} else {
			downloadCache(musicId, m3u8Url, akey,cacheTypeRules, callback);
		}
	}

	private void persistIndex() {
		ExecutorPool.DISK.execute(new Runnable() {
			@Override
			public void run() {
				if (DemoCacheManager.this.index != null) {
					final String path = getIndexPath();
					final boolean saved = StoreUtils.saveObject(path, DemoCacheManager.this.index);

					if (!saved) {
						JavaUtils.log(TAG, "HlsLocalCacheManager isn't saved. {0}", path);
					}
				}
			}
		});
	}

	private void loadIndex() {
		final Object data = StoreUtils.loadObject(getIndexPath());

		// Any other result, including null, means files may exist without an index, so everything
		// is deleted and the index restarts empty.
		if (data instanceof LruUrlIndex) {
			index = (LruUrlIndex) data;
		} else {
			asyncDeleteCacheAll(null);
			index = new LruUrlIndex();
		}
	}

	private String getIndexPath() {
		// The index file sits inside the demo cache root, under the name dcm.
		return CacheHelper.getPathRoot(3) + File.separator + "dcm";
	}

	@Override
	public boolean deleteCacheAll() {
		final boolean deleted = super.deleteCacheAll();

		// The index is cleared only when the files were actually deleted, so the index and disk
		// stay consistent on failure.
		if (deleted && index != null) {
			index.clear();
			persistIndex();
		}

		return deleted;
	}

	static final class InstanceHolder {
		static final DemoCacheManager instance = new DemoCacheManager();
	}

	static final class LruUrlIndex extends LinkedHashMap<String, String> implements Serializable {
		private static final long serialVersionUID = 8291843771279800399L;

		private static final int INITIAL = 50;
		private static final float LOAD = 0.3f;
		private static final int LIMIT = 500;

		public LruUrlIndex() {
			// accessOrder true means each get or put moves the entry to the end, so the eldest
			// entry is the least recently used.
			super(INITIAL, LOAD, true);
		}

		@Override
		protected boolean removeEldestEntry(final Map.Entry<String, String> eldest) {
			boolean removed = false;

			// Evicts only when size exceeds 500, i.e. on inserting the 501st entry. The eldest
			// key, the musicId stored by onDownloaded, is passed to asyncDeleteCache.
			if (LIMIT < size()) {
				final String path = eldest.getKey();

				if (!TextUtils.isEmpty(path)) {
					DemoCacheManager.getInstance().asyncDeleteCache(path, false);
				}

				removed = true;
			}

			return removed;
		}
	}

}
