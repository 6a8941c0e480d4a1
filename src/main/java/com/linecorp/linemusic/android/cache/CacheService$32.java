/*
 * Combines the download states of grouped track metadata by bitwise OR into one value, returned in
 * a single-element list.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.cache.database.entity.MetadataTrack;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

class CacheService$32 extends CacheService.CacheRequest<List<MetadataTrack.StateGroup>> {

	CacheService$32(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}

	final CacheService service;

	@Override
	protected <V extends Serializable> V handleResult(final List<MetadataTrack.StateGroup> stateGroups) throws Exception {
		int downloadState = 0;
		// A null or empty list is not an error here and yields 0.
		if (stateGroups != null) {
			final int stateCount = stateGroups.size();
			if (stateCount > 0) {
				for (int i = 0; i < stateCount; ++i) {
					final MetadataTrack.StateGroup stateGroup = stateGroups.get(i);
					// Example: groups with states 2 and 3 give 3, since 2 | 3 = 3.
					downloadState |= stateGroup.downloadState;
				}
			}
		}
		final List<Integer> result = Collections.singletonList(downloadState);
		return (V) result;
	}
}
