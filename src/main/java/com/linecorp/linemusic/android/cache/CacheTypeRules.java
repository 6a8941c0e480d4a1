/*
 * Per-context policy constants that decide whether cached audio may be played and crawled, which
 * cache manager handles it, and how long playback must run before crawling. Each constant
 * overrides all four abstract methods. Several answers depend on live state: whether the user
 * holds an active ticket, and a settings flag for building the system cache. PlaybackCacheHandler
 * reads isSupportCacheCrawling and getCacheManager from the rule it was given.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;

public enum CacheTypeRules {

	MUSIC_APP_DEFAULT {
		@Override
		public boolean isSupportCachePlay() {
			return UserManager.getInstance().isAvailableActiveTicket();
		}

		@Override
		public boolean isSupportCacheCrawling() {
			return UserManager.getInstance().isAvailableActiveTicket() &&
					SettingsManager.isMakingSystemCacheIfAvailable();
		}

		@Override
		public AbstractCacheManager getCacheManager() {
			return SystemCacheManager.getInstance();
		}

		@Override
		public int getCacheCrawlingInterval(final int minimum, final int base) {
			// Uses 70% of base and ignores minimum; the cast truncates, e.g. base 100 gives 70 and
			// base 7 gives 4 (from 4.9).
			return (int) (base * 0.70f);
		}
	},
	MUSIC_APP_USER_CACHE {
		@Override
		public boolean isSupportCachePlay() {
			return true;
		}

		@Override
		public boolean isSupportCacheCrawling() {
			return true;
		}

		@Override
		public AbstractCacheManager getCacheManager() {
			return UserCacheManager.getInstance();
		}

		@Override
		public int getCacheCrawlingInterval(final int minimum, final int base) {
			// Returns 0. If this value is passed to PlaybackCacheHandler.prepare, isPrepared()
			// stays false.
			return 0;
		}
	},
	MUSIC_APP_USER_TEMP_CACHE {
		@Override
		public boolean isSupportCachePlay() {
			return false;
		}

		@Override
		public boolean isSupportCacheCrawling() {
			return true;
		}

		@Override
		public AbstractCacheManager getCacheManager() {
			return TempUserCacheManager.getInstance();
		}

		@Override
		public int getCacheCrawlingInterval(final int minimum, final int base) {
			return 0;
		}
	},
	LINE_APP_DEFAULT {
		@Override
		public boolean isSupportCachePlay() {
			return true;
		}

		@Override
		public boolean isSupportCacheCrawling() {
			return UserManager.getInstance().isAvailableActiveTicket() &&
					SettingsManager.isMakingSystemCacheIfAvailable();
		}

		@Override
		public AbstractCacheManager getCacheManager() {
			return SystemCacheManager.getInstance();
		}

		@Override
		public int getCacheCrawlingInterval(final int minimum, final int base) {
			return (int) (base * 0.70f);
		}
	},
	LINE_APP_ENHANCE_CACHE {
		@Override
		public boolean isSupportCachePlay() {
			return true;
		}

		@Override
		public boolean isSupportCacheCrawling() {
			return true;
		}

		@Override
		public AbstractCacheManager getCacheManager() {
			// Without an active ticket, enhanced caching goes to the demo cache instead of the
			// system cache.
			return UserManager.getInstance().isAvailableActiveTicket()
					? SystemCacheManager.getInstance()
					: DemoCacheManager.getInstance();
		}

		@Override
		public int getCacheCrawlingInterval(final int minimum, final int base) {
			// Uses the caller's minimum, clamped to at least 1: minimum 30 gives 30, while 0 or -5
			// gives 1.
			return minimum <= 0 ? 1 : minimum;
		}
	};

	/**
	 * minimum and base are caller-supplied seconds-like thresholds; each constant decides which of
	 * them, if any, it uses.
	 */
	public abstract int getCacheCrawlingInterval(final int minimum, final int base);

	public abstract AbstractCacheManager getCacheManager();

	public abstract boolean isSupportCacheCrawling();

	public abstract boolean isSupportCachePlay();
}
