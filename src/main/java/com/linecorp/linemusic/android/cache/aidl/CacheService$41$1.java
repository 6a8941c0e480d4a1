/*
 * Follows the download queue recovery started by CacheService$41. Whatever list the recovery
 * reports, even null or empty, it asks the service to request downloads under the same cookie and
 * transaction id with POST execution, and returns no wrapper.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.DatabaseObject;

import java.util.List;

class CacheService$41$1 extends CacheService.CommandResultListener {
  final CacheService$41 outer;

  CacheService$41$1(CacheService$41 outer, String cookie,
      String transactionId, CacheService.ExecuteType executeType) {
    // The outer listener's service serves as the enclosing instance for the inner superclass.
    outer.cacheService.super(cookie, transactionId, executeType);
    this.outer = outer;
  }

  @Override
  protected CacheServiceFileWrapper createWrapper(@Nullable Object result) throws Exception {
    return this.handleResult((List)result);
  }

  protected CacheServiceFileWrapper handleResult(@Nullable List<DatabaseObject> list) throws Exception {
    outer.cacheService.requestDownload(this.cookie, this.transactionId, CacheService.ExecuteType.POST);
    return null;
  }
}
