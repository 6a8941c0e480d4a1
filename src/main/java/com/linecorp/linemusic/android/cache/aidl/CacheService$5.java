/*
 * Converts playlist rows from the user cache, in the background, into playlist models of the
 * requested type, saves them to the transaction's object file and returns a wrapper around it. A
 * null or empty result writes nothing and returns a null wrapper.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCachePlaylist;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;

class CacheService$5 extends CacheService.CommandResultListener<List<ViewUserCachePlaylist>> {
  final CacheService cacheService;
  /**
   * Passed unchanged to toPlaylists; its meaning lies with that method.
   */
  final int type;

  CacheService$5(CacheService service, String cookie, String transactionId,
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
  protected CacheServiceFileWrapper handleResult(@Nullable List<ViewUserCachePlaylist> list) throws Exception {
    CacheServiceFileWrapper wrapper = null;
    if (list != null && !list.isEmpty()) {
      // Reached only with at least one row, so toPlaylists never gets a null or empty list from
      // here.
      List playlists = cacheService.toPlaylists(list, this.type);
      String path = CacheHelper.getPathFileUserCacheObjectFile(this.transactionId);
      StoreUtils.saveObject(path, playlists);
      wrapper = new CacheServiceFileWrapper(new File(path));
    } else {
      wrapper = null;
    }

    return wrapper;
  }
}
