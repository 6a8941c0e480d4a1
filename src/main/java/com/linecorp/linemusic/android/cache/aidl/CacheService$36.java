/*
 * Answers an album existence check in the background. It saves a one-element list holding a
 * SimpleSuccess whose flag is true only when the query returned at least one row, then returns a
 * wrapper around the saved file. A null or empty result is not an error here; it becomes a false
 * flag.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCacheAlbum;
import com.linecorp.linemusic.android.model.SimpleSuccess;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class CacheService$36 extends CacheService.CommandResultListener<List<ViewUserCacheAlbum>> {
  final CacheService cacheService;

  CacheService$36(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
  }

  @Override
  protected boolean shouldLoadInBackground() {
    return true;
  }

  @Override
  protected CacheServiceFileWrapper handleResult(@Nullable List<ViewUserCacheAlbum> list) throws Exception {
    boolean success = false;
    ArrayList results = new ArrayList(1);
    if (list != null && !list.isEmpty()) {
      success = true;
    }

    // The flag is written in both cases, so the caller gets a file whether or not the album was
    // found.
    results.add(new SimpleSuccess(success));
    String path = CacheHelper.getPathFileUserCacheObjectFile(this.transactionId);
    StoreUtils.saveObject(path, results);
    return new CacheServiceFileWrapper(new File(path));
  }
}
