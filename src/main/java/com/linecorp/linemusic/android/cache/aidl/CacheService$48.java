/*
 * Takes the next entry from a download queue fetch. With rows, only the first row is passed to
 * handleQueueDownload; with none, the service moves on with downloadNext and the listener then
 * throws an EOFException.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.database.view.ViewDownloadQueueFetch;

import java.io.EOFException;
import java.util.List;

class CacheService$48 extends CacheService.CommandResultListener {
  final CacheService cacheService;

  CacheService$48(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
  }

  @Override
  protected CacheServiceFileWrapper createWrapper(@Nullable Object result) throws Exception {
    return this.handleResult((List)result);
  }

  protected CacheServiceFileWrapper handleResult(@Nullable List<ViewDownloadQueueFetch> list) throws Exception {
    if (list != null && !list.isEmpty()) {
      cacheService.handleQueueDownload(list.get(0));
      return null;
    } else {
      // Called before the throw, so it runs even though this listener then ends with an exception.
      cacheService.downloadNext();
      throw new EOFException();
    }
  }
}
