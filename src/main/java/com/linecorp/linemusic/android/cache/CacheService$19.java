/*
 * Updates the downloader state with false and no callback once a non-empty result list arrives;
 * the handler then returns null.
 */
package com.linecorp.linemusic.android.cache;

import java.io.Serializable;
import java.util.List;

class CacheService$19 extends CacheService.CacheRequest<List<Object>> {

	CacheService$19(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;
	
	@Override
	protected <V extends Serializable> V handleResult(final List<Object> result) throws Exception {
		// A missing or empty list is an error, reported with this request's own description.
		if (result == null || result.isEmpty()) {
			throw new IllegalArgumentException(toString());
		}
		CacheService.updateDownloaderState2(service, false, null);
		return null;
	}
}
