/*
 * Collects the ids from a list of track-id-and-version pairs and asks the service to update
 * metadata for those ids, under this request's cookie, command id and timestamp.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.cache.database.entity.MetadataTrack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class CacheService$27 extends CacheService.CacheRequest<List<MetadataTrack.TrackIdWithVersion>> {

	CacheService$27(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;
	
	@Override
	protected <V extends Serializable> V handleResult(final List<MetadataTrack.TrackIdWithVersion> trackIds)
			throws Exception {
		// A null or empty list throws, so requestUpdateMetadata is never called with no ids.
		if (trackIds == null || trackIds.isEmpty()) {
			throw new IllegalArgumentException(toString());
		}
		final int idCount = trackIds.size();
		// Ids keep the input order and versions are dropped, e.g. (a, 2), (b, 3) gives [a, b].
		final List<String> idList = new ArrayList<String>(idCount);
		for (int i = 0; i < idCount; ++i) {
			idList.add(trackIds.get(i).id);
		}
		service.requestUpdateMetadata(cookie, commandId, timestamp, idList);
		return null;
	}
}
