/*
 * Converts user cache rows into track models in the background with toTracks, saves the list to
 * the object file for this transaction and returns a wrapper around that file. A null or empty
 * result writes nothing and returns a null wrapper, so callers must handle the absence of a file.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCache;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;

class CacheService$49 extends CacheService.CommandResultListener<List<ViewUserCache>> {
  final CacheService cacheService;

  CacheService$49(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
  }

  @Override
  protected boolean shouldLoadInBackground() {
    return true;
  }

  @Override
  protected CacheServiceFileWrapper handleResult(@Nullable List<ViewUserCache> list) throws Exception {
    CacheServiceFileWrapper wrapper = null;
    if (list != null && !list.isEmpty()) {
      List tracks = cacheService.toTracks(list);
      String path = CacheHelper.getPathFileUserCacheObjectFile(this.transactionId);
      // The file is written before the wrapper is made, so a returned wrapper points at a saved
      // list.
      StoreUtils.saveObject(path, tracks);
      wrapper = new CacheServiceFileWrapper(new File(path));
    } else {
      wrapper = null;
    }

    return wrapper;
  }
}
