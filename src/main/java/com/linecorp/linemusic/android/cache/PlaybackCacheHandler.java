/*
 * Schedules a one-time cache build for the track being played, once playback passes a prepared
 * number of seconds. initialize must come first: it cancels any pending build and loads the track
 * into the shared CacheMaker. prepare sets the threshold, and perform is fed playback progress;
 * the first time progress exceeds the threshold, the CacheMaker is posted to the application
 * handler with a 3 second delay. When it runs, CacheMaker checks its fields, the rule's crawling
 * support, existing caches and any ongoing user cache download. It then hands the job to the
 * rule's cache manager and always clears its fields at the end.
 */
package com.linecorp.linemusic.android.cache;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;

public class PlaybackCacheHandler {
	public static final String TAG = "PlaybackCacheHandler";

	/**
	 * Per-instance identity string used only to tell handlers apart in logs.
	 */
	protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

	// Threading Handler
	private final Handler handler = MusicApplication.getHandler();

	/**
	 * A single CacheMaker reused across tracks; initialize overwrites its fields.
	 */
	private final CacheMaker cacheMaker = new CacheMaker();

	/**
	 * True once a build has been posted for the current track, so perform posts at most once per
	 * initialize.
	 */
	private boolean scheduled = false;
	/**
	 * Progress threshold in seconds; 0 means not prepared.
	 */
	private int interval = 0;

	// 생성자
	public PlaybackCacheHandler() {}

	public synchronized void initialize(@NonNull final String musicId, @NonNull final String path, @NonNull final String akey, @NonNull final CacheTypeRules cacheTypeRules) {
		JavaUtils.log(TAG, "initialize({0}) - musicId: {1}, path: {2}, akey: {3}, cacheTypeRules: {4}", IDENTITY_HASHCODE, musicId, path, akey, cacheTypeRules);

		// Removes a still-pending post from the previous track, so it cannot run with the new
		// track's fields.
		cancel();

		cacheMaker.assign(musicId, path, akey, cacheTypeRules);

		scheduled = false;
	}

	public synchronized void prepare(final int interval) {
		JavaUtils.log(TAG, "prepare({0}) - interval: {1,number,#}", IDENTITY_HASHCODE, interval);

		this.interval = interval;
	}

	public synchronized boolean isPrepared() {
		return interval > 0;
	}

	public synchronized void perform(final int playbackProgressSeconds) {
		JavaUtils.log(TAG, "perform({0}) - interval: {1,number,#}", IDENTITY_HASHCODE, playbackProgressSeconds);

		// 예약 됬는지 체크
		if (!scheduled && interval < playbackProgressSeconds) {
			scheduled = true;

			// 3초 딜레이를 주어서 캐시 생성 작업을 예약
			MusicApplication.getHandler().postDelayed(cacheMaker, 3000);
		}
	}

	/**
	 * Not synchronized; clearing the fields first means a run that has already started exits on
	 * its empty-field check.
	 */
	public void cancel() {
		cacheMaker.cleanup();
		handler.removeCallbacks(cacheMaker);
	}

	static final class CacheMaker implements Serializable, Runnable {
		private static final long serialVersionUID = -3796969211830644792L;

		String musicId;
		String path, accessKey;
		CacheTypeRules cacheTypeRules;

		private CacheMaker() {}

		public void assign(@NonNull final String musicId, @NonNull final String path, @NonNull final String accessKey, @NonNull final CacheTypeRules cacheTypeRules) {
			JavaUtils.log(TAG, "PlaybackCacheHandler.CacheMaker.set() - musicId: {0}, path: {1}, akey: {2}, cacheTypeRules: {3}", musicId, path, accessKey, cacheTypeRules);

			this.musicId = musicId;
			this.path = path;
			this.accessKey = accessKey;
			this.cacheTypeRules = cacheTypeRules;
		}

		public void cleanup() {
			JavaUtils.log(TAG, "PlaybackCacheHandler.CacheMaker.cleanup()");

			musicId = null;
			path = null;
			accessKey = null;
			cacheTypeRules = null;
		}

		@Override
		public synchronized void run() {
			JavaUtils.log(TAG, "PlaybackCacheHandler.CacheMaker.run() - path: {0}, key: {1}, musicId: {2}, cacheTypeRules: {3}", path, accessKey, musicId, cacheTypeRules);

			// Fields are empty after cancel or a previous run, which makes a stale post a no-op.
			if (TextUtils.isEmpty(path) || TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(musicId)) {
				cleanup();
				return;
			} else if (cacheTypeRules == null) {
				cleanup();
				return;
			}

			handleMakeCache();

			// Clears after every run, so the same post cannot build the cache twice.
			cleanup();
		}

		private void handleMakeCache() {
			JavaUtils.log(TAG, "PlaybackCacheHandler.CacheMaker.handleMakeCache()");

			if (!cacheTypeRules.isSupportCacheCrawling()) {
				JavaUtils.log(TAG, "PlaybackCacheHandler.CacheMaker.handleMakeCache() - not support crawling");
				return;
			}

			// With a ticket, the system cache (2) and user cache (1) count as existing; without
			// one, only the demo cache (3) is checked.
			final boolean available = UserManager.getInstance().isAvailableActiveTicket();
			// 이미 캐시가 있다면 ( 서비스 이용권이 있다면 system cache, 없다면 demo cache 에서 체크 )
			if (CacheHelper.hasCache(available ? 2 : 3, musicId) ||
					// 서비스 이용권이 있고 유저 캐시가 있다면
					(available && CacheHelper.hasCache(1, musicId))) {
				JavaUtils.log(TAG, "PlaybackCacheHandler.CacheMaker.handleMakeCache() - exists cache");
				return;
			}

			// Skips while a user cache download is in progress.
			if (UserCacheManager.getInstance().isOnGoing()) {
				JavaUtils.log(TAG, "PlaybackCacheHandler.CacheMaker.handleMakeCache() - user cache is ongoing");
				return;
			}

			final AbstractCacheManager cacheManager = cacheTypeRules.getCacheManager();

			if (cacheManager == null) {
				JavaUtils.log(TAG, "PlaybackCacheHandler.CacheMaker.handleMakeCache() - cacheManager is not found");
				return;
			}

			// Passes no callback, so nothing is notified about this background download.
			cacheManager.makeCache(musicId, path, accessKey, cacheTypeRules, null);
		}
	}
}
