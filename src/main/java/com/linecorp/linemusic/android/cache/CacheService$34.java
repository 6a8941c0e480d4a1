/*
 * Acts on a stored track list in one of two ways: with firstOnly set it starts cache download for
 * the first track, otherwise it deletes every track in the list.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.model.track.Track;

import java.io.EOFException;
import java.io.Serializable;
import java.util.List;

class CacheService$34 extends CacheService.CacheRequest<List<Track>> {

	CacheService$34(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener,
			final boolean firstOnly) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
		this.firstOnly = firstOnly;
	}
	
	final CacheService service;
	final boolean firstOnly;
	
	@Override
	protected <V extends Serializable> V handleResult(final List<Track> trackList) throws Exception {
		if (trackList == null || trackList.isEmpty()) {
			// With no tracks the downloader state is updated with true before the EOFException
			// ends the request, in both modes.
			CacheService.updateDownloaderState2(service, true, null);
			throw new EOFException();
		}
		if (firstOnly) {
			CacheService.requestStartCacheDownload(service, trackList.get(0));
		}
		else {
			CacheService.deleteTrack(service, cookie, commandId, timestamp, trackList);
		}
		return null;
	}
}
