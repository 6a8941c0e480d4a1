/*
 * Checks only that a database command returned rows: a non-empty list finishes with a null
 * wrapper, and a null or empty list raises IllegalArgumentException carrying this listener's
 * string form.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.DatabaseObject;

import java.util.List;

class CacheService$44 extends CacheService.CommandResultListener {
  final CacheService cacheService;

  CacheService$44(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
  }

  @Override
  protected CacheServiceFileWrapper createWrapper(@Nullable Object result) throws Exception {
    // The raw result is cast to List; only whether it is null or empty is read.
    return this.handleResult((List)result);
  }

  protected CacheServiceFileWrapper handleResult(@Nullable List<DatabaseObject> list) throws Exception {
    if (list != null && !list.isEmpty()) {
      return null;
    } else {
      throw new IllegalArgumentException(this.toString());
    }
  }
}
