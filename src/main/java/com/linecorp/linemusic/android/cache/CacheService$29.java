/*
 * After a non-empty result, deletes the user cache entry for each key the request was created
 * with, asynchronously and with the flag true.
 */
package com.linecorp.linemusic.android.cache;

import java.io.Serializable;
import java.util.List;

class CacheService$29 extends CacheService.CacheRequest<List<Object>> {

	CacheService$29(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener,
			final List<String> keyList) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
		this.cacheKeys = keyList;
	}
	
	final CacheService service;
	final List<String> cacheKeys;
	
	@Override
	protected <V extends Serializable> V handleResult(final List<Object> removeCount) throws Exception {
		if (removeCount == null || removeCount.isEmpty()) {
			throw new IllegalArgumentException(toString());
		}
		// cacheKeys must not be null here; an empty key list deletes nothing yet still succeeds.
		final int count = cacheKeys.size();
		for (int i = 0; i < count; ++i) {
			final String cacheKey = cacheKeys.get(i);
			service.userCacheManager.asyncDeleteCache(cacheKey, true);
		}
		return null;
	}
}
