/*
 * Saves the rows of a top-my-music query as an object file for this transaction. buildFileWrapper
 * maps the rows through the service's toTopMyMusic, saves the mapped list at the path CacheHelper
 * builds from transactionId, and returns a wrapper for that file; a null or empty list gives a
 * null wrapper. shouldLoadInBackground answers true.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewTopMyMusic;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;

class CacheService$11 extends CacheService.CommandResultListener<List<ViewTopMyMusic>>
{
    final CacheService service;

    CacheService$11(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType)
    {
        // CommandResultListener is an inner class of CacheService, so the qualified super call
        // supplies the service as its enclosing instance.
        service.super(cookie, transactionId, executeType);
        this.service = service;
    }

    @Override
    protected CacheServiceFileWrapper buildFileWrapper(@Nullable List<ViewTopMyMusic> list)
            throws Exception {
        CacheServiceFileWrapper wrapper;
        if ((list != null) && (!list.isEmpty())) {
            List items = this.service.toTopMyMusic(list);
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
