/*
 * Reacts to a command result by checking the list and, when clearCache is set, deleting track
 * caches before issuing a follow-up selectTracks for the same cookie and transaction with
 * ExecuteType.POST. createWrapper casts its argument to a list and passes it to enqueueDownload,
 * which returns null in place of a file wrapper. notifyFinished runs the base behaviour, then has
 * the service delete garbage tracks.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.DatabaseObject;

import java.util.List;

class CacheService$16 extends CacheService.CommandResultListener
{
    final CacheService service;
    final boolean clearCache;

    CacheService$16(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType, boolean clearCache)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
        this.clearCache = clearCache;
    }

    @Override
    protected CacheServiceFileWrapper createWrapper(@Nullable Object paramObject)
            throws Exception {
        return enqueueDownload((List<DatabaseObject>)paramObject);
    }

    protected CacheServiceFileWrapper enqueueDownload(@Nullable List<DatabaseObject> list)
            throws Exception {
        // A null or empty list throws IllegalArgumentException with this listener's toString as
        // the message, so no cache is deleted and no selection is issued.
        if ((list == null) || (list.isEmpty()))
            throw new IllegalArgumentException(toString());
        if (this.clearCache)
            CacheService.deleteTrackCaches(this.service, null, null, null);
        CacheService.selectTracks(this.service, this.cookie, this.transactionId, 0, CacheService.ExecuteType.POST);
        return null;
    }

    @Override
    protected void notifyFinished()
    {
        super.notifyFinished();
        this.service.deleteGarbageTracks();
    }
}
