/*
 * Extracts the track ids from a list of id-and-download-type pairs, in input order, and returns
 * them as a new ArrayList.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.cache.database.entity.MetadataTrack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class CacheService$36 extends CacheService.CacheRequest<List<MetadataTrack.TrackIdWithDownloadType>> {

	CacheService$36(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;

	@Override
	protected <V extends Serializable> V handleResult(final List<MetadataTrack.TrackIdWithDownloadType> downloadTypes)
			throws Exception {
		final ArrayList<String> trackIds = new ArrayList<String>();
		// A null list counts as zero entries, so null and empty input both give an empty list
		// rather than null.
		final int count = downloadTypes == null ? 0 : downloadTypes.size();
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				final MetadataTrack.TrackIdWithDownloadType idWithDownloadType = downloadTypes.get(i);
				// Download types are dropped; only ids are kept, duplicates included.
				trackIds.add(idWithDownloadType.id);
			}
		}
		return (V) trackIds;
	}
}
