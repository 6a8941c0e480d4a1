/*
 * Finds the lowest metadata version among version groups and returns it in a single-element list,
 * capped at 3.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.cache.database.entity.MetadataTrack;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

class CacheService$33 extends CacheService.CacheRequest<List<MetadataTrack.VersionGroup>> {

	CacheService$33(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;

	@Override
	protected <V extends Serializable> V handleResult(final List<MetadataTrack.VersionGroup> versionGroups)
			throws Exception {
		// Starting at 3 caps the result: [5] gives 3, [3, 1, 2] gives 1, and a null or empty list
		// gives 3.
		int metadataVersion = 3;
		if (versionGroups != null) {
			final int count = versionGroups.size();
			if (count > 0) {
				for (int i = 0; i < count; ++i) {
					final MetadataTrack.VersionGroup versionGroup = versionGroups.get(i);
					// Only a smaller metaVersion replaces the current value, so equal versions
					// change nothing.
					if (metadataVersion > versionGroup.metaVersion) {
						metadataVersion = versionGroup.metaVersion;
					}
				}
			}
		}
		final List<Integer> result = Collections.singletonList(metadataVersion);
		return (V) result;
	}
}
