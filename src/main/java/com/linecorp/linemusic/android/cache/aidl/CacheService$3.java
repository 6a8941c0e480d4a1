/*
 * Saves the rows of a user-cache artist query as an object file for this transaction.
 * buildFileWrapper converts the rows with CacheService.toArtists, passing the service, then saves
 * the converted list with StoreUtils at the path CacheHelper builds from transactionId and wraps
 * that file. shouldLoadInBackground answers true.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCacheTrackTypeArtist;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;

class CacheService$3 extends CacheService.CommandResultListener<List<ViewUserCacheTrackTypeArtist>>
{
    final CacheService service;

    CacheService$3(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
    }

    @Override
    protected CacheServiceFileWrapper buildFileWrapper(@Nullable List<ViewUserCacheTrackTypeArtist> list)
            throws Exception {
        CacheServiceFileWrapper wrapper;
        // A null or empty list writes no file and returns a null wrapper.
        if ((list != null) && (!list.isEmpty())) {
            List items = CacheService.toArtists(this.service, list);
            String path = CacheHelper.getPathFileUserCacheObjectFile(this.transactionId);
            StoreUtils.saveObject(path, items);
            wrapper = new CacheServiceFileWrapper(new File(path));
        } else {
            wrapper = null;
        }
        return wrapper;
    }

    @Override
    protected boolean shouldLoadInBackground()
    {
        return true;
    }
}
