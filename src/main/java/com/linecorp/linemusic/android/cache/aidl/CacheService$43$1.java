/*
 * Runs after legacy metadata was updated for the tracks the server returned. When the update
 * reports rows and some ids were not found on the server, those ids are fetched again through the
 * service. With no missing ids the listener is marked failed, and a null or empty update result
 * raises an exception.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.DatabaseObject;

import java.util.List;

class CacheService$43$1 extends CacheService.CommandResultListener {
  final CacheService$43 outer;
  /**
   * The ids the server response listed as not found, handed over by the outer listener; may be
   * null.
   */
  final List notFoundTrackIds;

  CacheService$43$1(CacheService$43 outer, String cookie,
      String transactionId, CacheService.ExecuteType executeType, List notFoundTrackIds) {
    outer.cacheService.super(cookie, transactionId, executeType);
    this.outer = outer;
    this.notFoundTrackIds = notFoundTrackIds;
  }

  @Override
  protected CacheServiceFileWrapper createWrapper(@Nullable Object result) throws Exception {
    return this.handleResult((List)result);
  }

  protected CacheServiceFileWrapper handleResult(@Nullable List<DatabaseObject> list) throws Exception {
    if (list != null && !list.isEmpty()) {
      if (notFoundTrackIds != null && !notFoundTrackIds.isEmpty()) {
        outer.cacheService.fetchTracks(this.cookie, this.transactionId, notFoundTrackIds);
      } else {
        // A successful update with nothing left to fetch still ends as failed.
        this.failed = true;
      }
    } else {
      throw new IllegalArgumentException(this.toString());
    }
    return null;
  }
}
