/*
 * Processes a track lookup response: found tracks get metadata version 3 and are written through
 * the database adapter, and not-found ids are passed to the service's blocked-track handling,
 * after the write or directly when no tracks came back; with neither, the request is marked
 * failed.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.cache.database.entity.MetadataFactory;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.Tracks;
import com.linecorp.linemusic.android.model.track.TracksResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CacheService$28 extends CacheService.CacheRequest<TracksResponse> {

	CacheService$28(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;
	
	@Override
	protected <V extends Serializable> V handleResult(final TracksResponse response) throws Exception {
		if (response == null || response.result == null) {
			throw new IllegalArgumentException(toString());
		}
		final Tracks trackResult = response.result;
		final List<String> notFoundIds = trackResult.notFoundTrackIdList;
		// Not-found ids count only when the list exists and holds at least one id.
		final boolean hasNotFound = notFoundIds != null && !notFoundIds.isEmpty();
		final Map<String, Track> trackMap = trackResult.trackMap;
		final List<Track> trackList;
		if (trackMap == null || trackMap.isEmpty()) {
			trackList = null;
		}
		else {
			trackList = new ArrayList<Track>(trackMap.values());
		}
		if (trackList != null) {
			final int metadataVersion = 3;
			final int trackCount = trackList.size();
			for (int i = 0; i < trackCount; ++i) {
				trackList.get(i).metadataVersion = metadataVersion;
			}
			MetadataFactory.cleanCache();
			// The nested request carries the not-found ids and the silent listener, and handles
			// the write's result; the command is looked up by commandId.
			service.databaseAdapter.updateTrack(trackList, service.databaseContext, new CacheService$28$1(this, cookie, commandId, timestamp,
					CacheService.CacheResultListener.SILENT, hasNotFound, notFoundIds), service.commandTracker.getCommand(commandId));
		}
		else if (hasNotFound) {
			// Example: an empty track map with not-found ids [x] skips the write and blocks x at
			// once.
			service.handleTrackBlocked(cookie, commandId, timestamp, notFoundIds);
		}
		else {
			failed = true;
		}
		return null;
	}
}
