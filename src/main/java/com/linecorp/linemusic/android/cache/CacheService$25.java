/*
 * Ignores the result it is given and always returns null, so the request completes with no value
 * whatever the list holds, including null.
 */
package com.linecorp.linemusic.android.cache;

import java.io.Serializable;
import java.util.List;

class CacheService$25 extends CacheService.CacheRequest<List<Object>> {

	CacheService$25(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;
	
	@Override
	protected <V extends Serializable> V handleResult(final List<Object> result) throws Exception {
		return null;
	}
}
