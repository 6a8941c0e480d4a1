/*
 * Rebuilds the download queue from user cache rows. The service groups the rows into a map; a
 * non-empty map goes to the database adapter's recoveryDownloadQueue with a silent child listener
 * that requests downloads once recovery reports back. A null or empty map raises an exception, and
 * no wrapper is returned.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.database.view.ViewUserCache;

import java.util.List;
import java.util.Map;

class CacheService$41 extends CacheService.CommandResultListener {
  final CacheService cacheService;

  CacheService$41(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
  }

  @Override
  protected CacheServiceFileWrapper createWrapper(@Nullable Object result) throws Exception {
    return this.handleResult((List)result);
  }

  protected CacheServiceFileWrapper handleResult(@Nullable List<ViewUserCache> list) throws Exception {
    final Map userCacheMap = cacheService.groupUserCaches(list);
    if (userCacheMap != null && !userCacheMap.isEmpty()) {
      // Cookie and transaction id carry over so the follow-up download request belongs to the same
      // transaction.
      cacheService.databaseAdapter.recoveryDownloadQueue(userCacheMap, new CacheService$41$1(this, this.cookie, this.transactionId, CacheService.ExecuteType.SILENT));
      return null;
    } else {
      throw new IllegalArgumentException(this.toString());
    }
  }
}
