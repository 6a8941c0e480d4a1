/*
 * Listener for a command whose result carries no data: it casts the result to a list, ignores its
 * contents and returns a null wrapper, so no file is produced.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import java.util.List;

class CacheService$34 extends CacheService.CommandResultListener {
  final CacheService cacheService;

  CacheService$34(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
  }

  @Override
  protected CacheServiceFileWrapper createWrapper(@Nullable Object result) throws Exception {
    return this.handleResult((List)result);
  }

  protected CacheServiceFileWrapper handleResult(@Nullable List<Void> list) throws Exception {
    return null;
  }
}
