/*
 * Looks up one track in the user cache in the background and writes the outcome to the
 * transaction's object file. When the query returns rows, the first row's primary key and state
 * are copied into the track and it is wrapped as found. Otherwise its status is set from state 0
 * and it is wrapped as not found. The one-element list is saved with StoreUtils and its file is
 * returned wrapped.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCache;
import com.linecorp.linemusic.android.contents.offline.OfflineDownloadManager;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.UserCacheTrackInfo;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class CacheService$35 extends CacheService.CommandResultListener<List<ViewUserCache>> {
  final CacheService cacheService;
  final Track track;

  CacheService$35(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType, Track track) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
    this.track = track;
  }

  @Override
  protected boolean shouldLoadInBackground() {
    return true;
  }

  @Override
  protected CacheServiceFileWrapper handleResult(@Nullable List<ViewUserCache> list) throws Exception {
    List trackInfos = new ArrayList(1);
    UserCacheTrackInfo trackInfo;
    if (list != null && !list.isEmpty()) {
      // Only the first row is used; any further rows are ignored.
      ViewUserCache userCache = list.get(0);
      // A null first row still counts as found, but the track keeps its own keys and status.
      if (userCache != null) {
        this.track.setPrimaryKey(userCache.primaryKey);
        this.track.setUserCachePrimaryKey(userCache.primaryKey);
        this.track.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(userCache.state));
      }
      trackInfo = new UserCacheTrackInfo(true, this.track);
    } else {
      // State 0 goes through the same conversion as a stored state, so a missing row maps to
      // whatever status 0 stands for.
      this.track.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(0));
      trackInfo = new UserCacheTrackInfo(false, this.track);
    }

    trackInfos.add(trackInfo);
    String path = CacheHelper.getPathFileUserCacheObjectFile(this.transactionId);
    StoreUtils.saveObject(path, trackInfos);
    // The wrapper is built only after the save returned, so it points at the list just written.
    return new CacheServiceFileWrapper(new File(path));
  }
}
