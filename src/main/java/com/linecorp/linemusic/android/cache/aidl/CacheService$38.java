/*
 * Binds a database-object list command to the owning service with no handling of its own; every
 * result step comes from CommandResultListener.
 */
package com.linecorp.linemusic.android.cache.aidl;

import com.linecorp.linemusic.android.io.database.model.DatabaseObject;

import java.util.List;

class CacheService$38 extends CacheService.CommandResultListener<List<DatabaseObject>> {
  final CacheService cacheService;

  CacheService$38(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
  }
}
