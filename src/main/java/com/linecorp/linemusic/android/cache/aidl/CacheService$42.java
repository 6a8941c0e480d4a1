/*
 * Collects the track ids of metadata rows and asks the service to delete that track list under
 * this listener's cookie and transaction id. A null or empty result raises
 * IllegalArgumentException instead, so the delete runs only with at least one id.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.database.metadata.MetadataTrack;

import java.util.ArrayList;
import java.util.List;

class CacheService$42 extends CacheService.CommandResultListener {
  final CacheService cacheService;

  CacheService$42(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
  }

  @Override
  protected CacheServiceFileWrapper createWrapper(@Nullable Object result) throws Exception {
    return this.handleResult((List)result);
  }

  protected CacheServiceFileWrapper handleResult(@Nullable List<MetadataTrack> list) throws Exception {
    if (list != null && !list.isEmpty()) {
      int size = list.size();
      // Sized to the row count and filled in row order, one id per row; three rows give three ids,
      // duplicates included.
      ArrayList trackIds = new ArrayList(size);

      for(int i = 0; i < size; ++i) {
        trackIds.add(list.get(i).trackId);
      }

      cacheService.deleteTrackList(this.cookie, this.transactionId, trackIds);
      return null;
    } else {
      throw new IllegalArgumentException(this.toString());
    }
  }
}
