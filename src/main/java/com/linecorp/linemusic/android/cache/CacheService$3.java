/*
 * Completes with no value: the handler ignores its list of Void, which can only hold nulls, and
 * always returns null.
 */
package com.linecorp.linemusic.android.cache;

import java.io.Serializable;
import java.util.List;

class CacheService$3 extends CacheService.CacheRequest<List<Void>> {

	CacheService$3(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;

	@Override
	protected <V extends Serializable> V handleResult(final List<Void> dummyResult) throws Exception {
		return null;
	}
}
