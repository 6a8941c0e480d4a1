/*
 * On a non-empty command result, issues a follow-up selectAlbum for the same cookie and
 * transactionId with ExecuteType.POST, then asks the service to request the download state.
 * createWrapper casts its argument to a list for enqueueDownload, which returns null and writes no
 * file. notifyFinished runs the base behaviour, then has the service delete garbage tracks.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import java.util.List;

class CacheService$24 extends CacheService.CommandResultListener
{
    final CacheService service;

    CacheService$24(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType)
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
        // A null or empty list throws IllegalArgumentException carrying toString.
        if ((list == null) || (list.isEmpty()))
            throw new IllegalArgumentException(toString());
        CacheService.selectAlbum(this.service, this.cookie, this.transactionId, 0, CacheService.ExecuteType.POST);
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
