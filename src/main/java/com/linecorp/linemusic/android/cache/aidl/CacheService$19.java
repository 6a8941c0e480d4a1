/*
 * On a non-empty command result, issues a follow-up selectTracks for the same cookie and
 * transaction with ExecuteType.POST, then asks the service to request the download state.
 * createWrapper casts its argument to a list for enqueueDownload, which returns null rather than a
 * file wrapper. notifyFinished runs the base behaviour and then has the service delete garbage
 * tracks.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import java.util.List;

class CacheService$19 extends CacheService.CommandResultListener
{
    final CacheService service;

    CacheService$19(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
    }

    @Override
    protected CacheServiceFileWrapper createWrapper(@Nullable Object paramObject)
            throws Exception {
        return enqueueDownload((List)paramObject);
    }

    protected CacheServiceFileWrapper enqueueDownload(@Nullable List list)
            throws Exception {
        // Null or empty input throws IllegalArgumentException carrying toString.
        if ((list == null) || (list.isEmpty()))
            throw new IllegalArgumentException(toString());
        CacheService.selectTracks(this.service, this.cookie, this.transactionId, 0, CacheService.ExecuteType.POST);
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
