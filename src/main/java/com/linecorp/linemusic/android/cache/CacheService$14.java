/*
 * Combines the download states of a list of tracks into one value by bitwise OR and returns it
 * wrapped in a single-element list.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

class CacheService$14 extends CacheService.CacheRequest<List<Track>> {

	CacheService$14(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}

	final CacheService service;

	@Override
	protected <V extends Serializable> V handleResult(final List<Track> trackList) throws Exception {
		int downloadState = 0;
		// A null list is an error here, while an empty one yields a combined state of 0.
		if (trackList == null) {
			throw new IllegalStateException();
		}
		final int count = trackList.size();
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				final Track track = trackList.get(i);
				// Example: states 1, 2 and 4 combine to 7; a bit set on any track stays set in the
				// result.
				downloadState |= track.downloadState;
			}
		}
		final List<Integer> result = Collections.singletonList(downloadState);
		return (V) result;
	}
}
