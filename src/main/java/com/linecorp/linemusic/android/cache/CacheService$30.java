/*
 * Writes a non-empty track list through the database adapter with insert-or-update, chaining a
 * nested request that restarts cache download once the write's result comes back.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.List;

class CacheService$30 extends CacheService.CacheRequest<List<Track>> {

	CacheService$30(final CacheService serviceRef, final String cookie, final String commandId,
			final long timestamp, final CacheService.CacheResultListener listener) {
		serviceRef.super(cookie, commandId, timestamp, listener);
		this.service = serviceRef;
	}
	
	final CacheService service;

	@Override
	protected <V extends Serializable> V handleResult(final List<Track> trackList) throws Exception {
		// A null or empty list writes nothing and does not restart download; the nested request
		// uses the POST listener and the command tracked under commandId.
		if (trackList != null && !trackList.isEmpty()) {
			service.databaseAdapter.insertOrUpdateTrack(trackList, service.databaseContext, new CacheService$30$1(this, cookie, commandId,
					timestamp, CacheService.CacheResultListener.POST), service.commandTracker.getCommand(commandId));
		}
		return null;
	}
}
