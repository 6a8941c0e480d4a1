/*
 * Accepts only a non-empty result list, then updates the downloader state with false and a
 * callback that restarts cache download when refresh was requested.
 */
package com.linecorp.linemusic.android.cache;

import java.io.Serializable;
import java.util.List;

class CacheService$16 extends CacheService.CacheRequest<List<Object>> {

	CacheService$16(final CacheService serviceRef, final String cookie, final String commandId,
					final long timestamp, final CacheService.CacheResultListener listener,
					final boolean refresh) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
		this.refresh = refresh;
	}

	final CacheService service;
	final boolean refresh;

	@Override
	protected <V extends Serializable> V handleResult(final List<Object> result) throws Exception {
		// Null or empty results throw IllegalArgumentException carrying this request's
		// description.
		if (result == null || result.isEmpty()) {
			throw new IllegalArgumentException(toString());
		}

		CacheService.updateDownloaderState2(service, false, new CacheService$16$1(this));
		return null;
	}
}
