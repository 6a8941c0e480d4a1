/*
 * On a non-empty command result, issues selectDetailTracksByAlbum for the stored album with the
 * same cookie and transactionId and ExecuteType.POST, then asks the service to request the
 * download state. createWrapper casts its argument to a list for enqueueDownload, which returns
 * null in place of a file wrapper. notifyFinished runs the base behaviour, then has the service
 * delete garbage tracks.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.model.album.Album;

import java.util.List;

class CacheService$20 extends CacheService.CommandResultListener
{
    final CacheService service;
    final Album album;

    CacheService$20(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType, Album album)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
        this.album = album;
    }

    @Override
    protected CacheServiceFileWrapper createWrapper(@Nullable Object paramObject)
            throws Exception {
        return enqueueDownload((List)paramObject);
    }

    protected CacheServiceFileWrapper enqueueDownload(@Nullable List list)
            throws Exception {
        // A null or empty list throws IllegalArgumentException with toString as the message, and
        // neither call below is made.
        if ((list == null) || (list.isEmpty()))
            throw new IllegalArgumentException(toString());
        CacheService.selectDetailTracksByAlbum(this.service, this.cookie, this.transactionId, 0, this.album, CacheService.ExecuteType.POST);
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
