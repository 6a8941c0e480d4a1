/*
 * Returns a stored playlist list as this request's result when it holds at least one playlist;
 * null and empty lists both yield null, so callers cannot tell them apart.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.io.Serializable;
import java.util.List;

class CacheService$11 extends CacheService.CacheRequest<List<Playlist>> {

	CacheService$11(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;

	@Override
	protected <V extends Serializable> V handleResult(final List<Playlist> playlists) throws Exception {
		if (playlists == null || playlists.isEmpty()) {
			return null;
		}
		return (V) playlists;
	}
}
