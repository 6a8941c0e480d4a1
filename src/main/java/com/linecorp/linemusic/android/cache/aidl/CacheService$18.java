/*
 * Checks a command result and, when clearCache is set, deletes track caches before issuing a
 * follow-up selectDetailTracksByPlaylist for the stored playlist. The follow-up uses the same
 * cookie and transactionId and ExecuteType.POST. createWrapper casts its argument to a list for
 * enqueueDownload, which returns null instead of a file wrapper. notifyFinished runs the base
 * behaviour and then has the service delete garbage tracks.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.List;

class CacheService$18 extends CacheService.CommandResultListener
{
    final CacheService service;
    final boolean clearCache;
    final Playlist playlist;

    CacheService$18(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType, boolean clearCache, Playlist playlist)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
        this.clearCache = clearCache;
        this.playlist = playlist;
    }

    @Override
    protected CacheServiceFileWrapper createWrapper(@Nullable Object paramObject)
            throws Exception {
        return enqueueDownload((List<DatabaseObject>)paramObject);
    }

    protected CacheServiceFileWrapper enqueueDownload(@Nullable List<DatabaseObject> list)
            throws Exception {
        // An empty or null list throws IllegalArgumentException with toString as its message, so
        // neither the deletion nor the playlist selection happens.
        if ((list == null) || (list.isEmpty()))
            throw new IllegalArgumentException(toString());
        // The clearing is ordered before the selection call.
        if (this.clearCache)
            CacheService.deleteTrackCaches(this.service, null, null, null);
        CacheService.selectDetailTracksByPlaylist(this.service, this.cookie, this.transactionId, 0, this.playlist, CacheService.ExecuteType.POST);
        return null;
    }

    @Override
    protected void notifyFinished()
    {
        super.notifyFinished();
        this.service.deleteGarbageTracks();
    }
}
