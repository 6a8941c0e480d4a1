/*
 * Turns a single row of view metadata counts into a map keyed TRACK_COUNT, ALBUM_COUNT and
 * ARTIST_COUNT, returned as the request's value.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.cache.database.entity.ViewMetadataCount;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

class CacheService$35 extends CacheService.CacheRequest<List<ViewMetadataCount>> {

	CacheService$35(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;
	
	@Override
	protected <V extends Serializable> V handleResult(final List<ViewMetadataCount> result) throws Exception {
		// Exactly one row is required; null, zero rows or two or more rows throw
		// IllegalStateException.
		if (result == null || result.size() != 1) {
			throw new IllegalStateException();
		}
		final ViewMetadataCount viewMetadataCount = result.get(0);
		// HashMap is Serializable, which lets it be returned as V.
		final HashMap<String, Integer> viewMetadataMap = new HashMap<String, Integer>();
		viewMetadataMap.put("TRACK_COUNT", viewMetadataCount.trackCount);
		viewMetadataMap.put("ALBUM_COUNT", viewMetadataCount.albumCount);
		viewMetadataMap.put("ARTIST_COUNT", viewMetadataCount.artistCount);
		return (V) viewMetadataMap;
	}
}
