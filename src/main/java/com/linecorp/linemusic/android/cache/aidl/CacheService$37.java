/*
 * Answers a playlist existence check in the background. The raw result is treated as a list, and a
 * one-element list holding a SimpleSuccess is saved, true only when at least one row came back.
 * The saved file is returned wrapped, so a null or empty result yields a false flag rather than an
 * error.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCachePlaylist;
import com.linecorp.linemusic.android.model.SimpleSuccess;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class CacheService$37 extends CacheService.CommandResultListener {
  final CacheService cacheService;

  CacheService$37(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
  }

  @Override
  protected CacheServiceFileWrapper createWrapper(@Nullable Object result) throws Exception {
    // The raw result is cast to List without a check; a result of another type would raise
    // ClassCastException here.
    return this.handleResult((List)result);
  }

  @Override
  protected boolean shouldLoadInBackground() {
    return true;
  }

  protected CacheServiceFileWrapper handleResult(@Nullable List<ViewUserCachePlaylist> list) throws Exception {
    boolean success = false;
    ArrayList results = new ArrayList(1);
    if (list != null && !list.isEmpty()) {
      success = true;
    }

    // Written in both outcomes, so a file exists for the transaction either way.
    results.add(new SimpleSuccess(success));
    String path = CacheHelper.getPathFileUserCacheObjectFile(this.transactionId);
    StoreUtils.saveObject(path, results);
    return new CacheServiceFileWrapper(new File(path));
  }
}
