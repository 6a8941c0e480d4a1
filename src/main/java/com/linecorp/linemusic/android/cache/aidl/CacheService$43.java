/*
 * Processes a server track response for legacy metadata. Tracks in the result map are stamped with
 * metadata version 2 and written through the database adapter's updateLegacyMetadata, whose silent
 * child listener then fetches any ids the server did not find. With no tracks but missing ids,
 * those ids are fetched directly; with neither, the listener is marked failed.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.Tracks;
import com.linecorp.linemusic.android.model.track.TracksResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CacheService$43 extends CacheService.CommandResultListener {
  final CacheService cacheService;

  CacheService$43(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
  }

  @Override
  protected CacheServiceFileWrapper createWrapper(@Nullable Object result) throws Exception {
    return this.handleTracksResponse((TracksResponse)result);
  }

  protected CacheServiceFileWrapper handleTracksResponse(@Nullable TracksResponse response) throws Exception {
    List notFoundTrackIds;
    // A null response or a response without a result raises IllegalArgumentException.
    if (response != null && response.result != null) {
      Tracks tracksResult = response.result;
      notFoundTrackIds = tracksResult.notFoundTrackIdList;
      Map trackMap = response.result.trackMap;
      if (trackMap != null && !trackMap.isEmpty()) {
        // Copies the map values into a list so they can be indexed and handed to the adapter.
        ArrayList tracks = new ArrayList(trackMap.values());
        int size = tracks.size();

        for(int i = 0; i < size; ++i) {
          ((Track)tracks.get(i)).metadataVersion = 2;
        }

        // The missing ids travel with the child listener so they are fetched only after the update
        // reports back.
        cacheService.databaseAdapter.updateLegacyMetadata(tracks, new CacheService$43$1(this, this.cookie, this.transactionId, CacheService.ExecuteType.SILENT, notFoundTrackIds));
      } else if (notFoundTrackIds != null && !notFoundTrackIds.isEmpty()) {
        // No database update runs here, so the missing ids are fetched at once.
        cacheService.fetchTracks(this.cookie, this.transactionId, notFoundTrackIds);
      } else {
        this.failed = true;
      }
      return null;
    } else {
      throw new IllegalArgumentException(this.toString());
    }
  }
}
