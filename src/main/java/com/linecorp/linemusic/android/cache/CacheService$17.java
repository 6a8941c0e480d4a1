/*
 * Checks that the result list is non-empty, then updates the downloader state only if the request
 * was created with at least one track id.
 */
package com.linecorp.linemusic.android.cache;

import java.io.Serializable;
import java.util.List;

class CacheService$17 extends CacheService.CacheRequest<List<Object>> {

	CacheService$17(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener,
			final List<String> trackIds) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
		this.trackIds = trackIds;
	}

	final CacheService service;
	final List<String> trackIds;

	@Override
	protected <V extends Serializable> V handleResult(final List<Object> result) throws Exception {
		if (result == null || result.isEmpty()) {
			throw new IllegalArgumentException(toString());
		}
		// A null or empty trackIds list skips the update but still counts as success, returning
		// null.
		if (trackIds != null && !trackIds.isEmpty()) {
			CacheService.updateDownloaderState2(service, false, null);
		}
		return null;
	}
}
