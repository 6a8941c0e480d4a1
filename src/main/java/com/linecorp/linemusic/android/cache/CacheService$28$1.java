/*
 * Finishes a track metadata update: once the update result is non-empty, it passes the ids listed
 * as not found to blocked-track handling, or marks the request failed when there were none.
 */
package com.linecorp.linemusic.android.cache;

import java.io.Serializable;
import java.util.List;

class CacheService$28$1 extends CacheService.CacheRequest<List<Object>> {

	CacheService$28$1(final CacheService$28 thiz, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener,
			final boolean hasNotFound, final List<String> notFoundIds) {
		// The qualified super call uses the owning request's CacheService as the enclosing
		// instance.
		thiz.service.super(cookie, commandId, timestamp, listener);
		this.owner = thiz;
		this.hasNotFound = hasNotFound;
		this.notFoundIds = notFoundIds;
	}

	final CacheService$28 owner;
	final boolean hasNotFound;
	final List<String> notFoundIds;

	@Override
	protected <V extends Serializable> V handleResult(final List<Object> updateEff) throws Exception {
		if (updateEff == null || updateEff.isEmpty()) {
			throw new IllegalArgumentException(toString());
		}
		if (hasNotFound) {
			owner.service.handleTrackBlocked(cookie, commandId, timestamp, notFoundIds);
		}
		else {
			failed = true;
		}
		return null;
	}
}
