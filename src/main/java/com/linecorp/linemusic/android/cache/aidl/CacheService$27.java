/*
 * On a non-empty command result, issues selectDetailTracksByPlaylist for the stored playlist with
 * the same cookie and transactionId and ExecuteType.POST. It then asks the service to request the
 * download state. createWrapper casts its argument to a list for enqueueDownload, which returns
 * null and writes no file. notifyFinished runs the base behaviour, then has the service delete
 * garbage tracks.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.List;

class CacheService$27 extends CacheService.CommandResultListener
{
    final CacheService service;
    final Playlist playlist;

    CacheService$27(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType, Playlist playlist)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
        this.playlist = playlist;
    }

    @Override
    protected CacheServiceFileWrapper createWrapper(@Nullable Object paramObject)
            throws Exception {
        return enqueueDownload((List)paramObject);
    }

    protected CacheServiceFileWrapper enqueueDownload(@Nullable List list)
            throws Exception {
        // Null or empty input throws IllegalArgumentException with toString as the message, before
        // the playlist selection.
        if ((list == null) || (list.isEmpty()))
            throw new IllegalArgumentException(toString());
        CacheService.selectDetailTracksByPlaylist(this.service, this.cookie, this.transactionId, 0, this.playlist, CacheService.ExecuteType.POST);
        this.service.requestDownloadState();
        return null;
    }

    @Override
    protected void notifyFinished()
    {
        super.notifyFinished();
        this.service.deleteGarbageTracks();
    }
}
