/*
 * Checks a command result and, when clearCache is set, deletes track caches before issuing a
 * follow-up selectTracksByAlbum for the stored album, reusing the same cookie and transactionId
 * with ExecuteType.POST. createWrapper casts its argument to a list for enqueueDownload, which
 * produces no file wrapper and returns null. notifyFinished runs the base behaviour and then has
 * the service delete garbage tracks.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.model.album.Album;

import java.util.List;

class CacheService$17 extends CacheService.CommandResultListener
{
    final CacheService service;
    final boolean clearCache;
    final Album album;

    CacheService$17(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType, boolean clearCache, Album album)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
        this.clearCache = clearCache;
        this.album = album;
    }

    @Override
    protected CacheServiceFileWrapper createWrapper(@Nullable Object paramObject)
            throws Exception {
        return enqueueDownload((List<DatabaseObject>)paramObject);
    }

    protected CacheServiceFileWrapper enqueueDownload(@Nullable List<DatabaseObject> list)
            throws Exception {
        // A null or empty list fails with IllegalArgumentException carrying toString, before any
        // deletion or selection.
        if ((list == null) || (list.isEmpty()))
            throw new IllegalArgumentException(toString());
        // The deletion runs before the album selection is issued.
        if (this.clearCache)
            CacheService.deleteTrackCaches(this.service, null, null, null);
        CacheService.selectTracksByAlbum(this.service, this.cookie, this.transactionId, 0, this.album, CacheService.ExecuteType.POST);
        return null;
    }

    @Override
    protected void notifyFinished()
    {
        super.notifyFinished();
        this.service.deleteGarbageTracks();
    }
}
