/*
 * Returns a stored track list as this request's result when it holds at least one track, and null
 * otherwise.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.List;

class CacheService$13 extends CacheService.CacheRequest<List<Track>> {

	CacheService$13(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;

	@Override
	protected <V extends Serializable> V handleResult(final List<Track> trackList) throws Exception {
		// An empty list is reported as null rather than as an empty list, the same as a missing
		// one.
		if (trackList == null || trackList.isEmpty()) {
			return null;
		}
		return (V) trackList;
	}
}
