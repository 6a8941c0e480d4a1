/*
 * On a non-empty command result, issues selectTracksByArtist for the stored artist, reusing the
 * cookie and transactionId with ExecuteType.POST, then asks the service to request the download
 * state. createWrapper casts its argument to a list for enqueueDownload, which returns null and
 * creates no file. notifyFinished runs the base behaviour, then has the service delete garbage
 * tracks.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.model.artist.Artist;

import java.util.List;

class CacheService$21 extends CacheService.CommandResultListener
{
    final CacheService service;
    final Artist artist;

    CacheService$21(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType, Artist artist)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
        this.artist = artist;
    }

    @Override
    protected CacheServiceFileWrapper createWrapper(@Nullable Object paramObject)
            throws Exception {
        return enqueueDownload((List)paramObject);
    }

    protected CacheServiceFileWrapper enqueueDownload(@Nullable List list)
            throws Exception {
        // An empty or null list fails with IllegalArgumentException carrying toString, before the
        // artist selection.
        if ((list == null) || (list.isEmpty()))
            throw new IllegalArgumentException(toString());
        CacheService.selectTracksByArtist(this.service, this.cookie, this.transactionId, 0, this.artist, CacheService.ExecuteType.POST);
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
