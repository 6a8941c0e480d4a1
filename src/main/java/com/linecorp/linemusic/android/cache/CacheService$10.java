/*
 * Returns a stored artist list as this request's result when it holds at least one artist; a null
 * or empty list yields null.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.model.artist.Artist;

import java.io.Serializable;
import java.util.List;

class CacheService$10 extends CacheService.CacheRequest<List<Artist>> {

	CacheService$10(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		// The qualified super call supplies serviceRef as the enclosing instance that the inner
		// CacheRequest class requires.
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;

	@Override
	protected <V extends Serializable> V handleResult(final List<Artist> artistList) throws Exception {
		if (artistList == null || artistList.isEmpty()) {
			return null;
		}
		return (V) artistList;
	}
}
