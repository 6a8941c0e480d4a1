/*
 * Converts album rows from the user cache, in the background, into album models of the requested
 * type and saves them to the transaction's object file, returning a wrapper for that file. A null
 * or empty result yields a null wrapper and writes no file.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCacheAlbum;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;

class CacheService$4 extends CacheService.CommandResultListener<List<ViewUserCacheAlbum>> {
  final CacheService cacheService;
  /**
   * Passed unchanged to toAlbums for each conversion; its meaning lies with that method.
   */
  final int type;

  CacheService$4(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType, int type) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
    this.type = type;
  }

  @Override
  protected boolean shouldLoadInBackground() {
    return true;
  }

  @Override
  protected CacheServiceFileWrapper handleResult(@Nullable List<ViewUserCacheAlbum> list) throws Exception {
    CacheServiceFileWrapper wrapper = null;
    if (list == null || list.isEmpty()) {
      wrapper = null;
    } else {
      // Conversion happens only when rows exist, so toAlbums never sees a null or empty list from
      // here.
      List albums = cacheService.toAlbums(list, this.type);
      String path = CacheHelper.getPathFileUserCacheObjectFile(this.transactionId);
      StoreUtils.saveObject(path, albums);
      wrapper = new CacheServiceFileWrapper(new File(path));
    }

    return wrapper;
  }
}
