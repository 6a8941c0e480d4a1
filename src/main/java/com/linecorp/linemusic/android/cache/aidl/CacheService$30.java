/*
 * Handles the result of a command tied to one playlist. A non-empty result list makes it ask the
 * owning service for that playlist's download queue detail and then for the download state. A null
 * or empty list raises an exception instead. When the command finishes, the service is also asked
 * to delete garbage tracks.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.List;

class CacheService$30 extends CacheService.CommandResultListener {
  final CacheService cacheService;
  final Playlist playlist;

  CacheService$30(CacheService service, String cookie, String transactionId,
      CacheService.ExecuteType executeType, Playlist playlist) {
    service.super(cookie, transactionId, executeType);
    this.cacheService = service;
    this.playlist = playlist;
  }

  @Override
  protected CacheServiceFileWrapper createWrapper(@Nullable Object result) throws Exception {
    return this.handleResult((List)result);
  }

  protected CacheServiceFileWrapper handleResult(@Nullable List list) throws Exception {
    if (list != null && !list.isEmpty()) {
      // Only reached when the result has at least one row; its contents are not read, only its
      // presence.
      cacheService.selectDownloadQueueDetailOfPlaylist(this.cookie, this.transactionId, this.playlist, CacheService.ExecuteType.POST);
      cacheService.requestDownloadState();
      return null;
    } else {
      throw new IllegalArgumentException(this.toString());
    }
  }

  @Override
  protected void notifyFinished() {
    super.notifyFinished();
    // Called after the superclass finish handling, so garbage cleanup follows the normal finish
    // notification.
    cacheService.deleteGarbageTracks();
  }
}
