/*
 * Starts cache download for the first track of a stored list; when there is no track, it updates
 * the downloader state and ends with an EOFException.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.model.track.Track;

import java.io.EOFException;
import java.io.Serializable;
import java.util.List;

class CacheService$2 extends CacheService.CacheRequest<List<Track>> {

	CacheService$2(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}

	final CacheService service;
	
	@Override
	protected <V extends Serializable> V handleResult(final List<Track> trackList) throws Exception {
		if (trackList == null || trackList.isEmpty()) {
			// The state is updated with true before throwing, so the update happens even though
			// the request then fails.
			CacheService.updateDownloaderState2(service, true, null);
			throw new EOFException();
		}
		CacheService.requestStartCacheDownload(service, trackList.get(0));
		return null;
	}
}
