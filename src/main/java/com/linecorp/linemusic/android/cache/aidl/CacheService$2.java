/*
 * Saves the rows of a user-cache album query as an object file for this transaction.
 * buildFileWrapper converts the rows with CacheService.toAlbums, passing the service and 0. It
 * saves the converted list with StoreUtils at the path built from transactionId and wraps that
 * file. shouldLoadInBackground answers true.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCacheTrackTypeAlbum;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;

class CacheService$2 extends CacheService.CommandResultListener<List<ViewUserCacheTrackTypeAlbum>>
{
    final CacheService service;

    CacheService$2(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
    }

    @Override
    protected CacheServiceFileWrapper buildFileWrapper(@Nullable List<ViewUserCacheTrackTypeAlbum> list)
            throws Exception {
        CacheServiceFileWrapper wrapper;
        // A null or empty list writes nothing and returns a null wrapper.
        if ((list != null) && (!list.isEmpty())) {
            List items = CacheService.toAlbums(this.service, list, 0);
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
