/*
 * Restarts cache download with null arguments and a zero timestamp whenever it gets a result,
 * without checking whether the result is null or empty.
 */
package com.linecorp.linemusic.android.cache;

import java.io.Serializable;
import java.util.List;

class CacheService$30$1 extends CacheService.CacheRequest<List<Object>> {

	CacheService$30$1(final CacheService$30 thiz, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		thiz.service.super(cookie, commandId, timestamp, listener);
		this.owner = thiz;
	}

	final CacheService$30 owner;

	@Override
	protected <V extends Serializable> V handleResult(final List<Object> result) throws Exception {
		owner.service.startCacheDownload2(null, null, 0L);
		return null;
	}
}
