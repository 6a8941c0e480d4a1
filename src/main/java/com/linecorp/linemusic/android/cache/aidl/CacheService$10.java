package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewDownloadQueueDetail;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;

class CacheService$10 extends CacheService.CommandResultListener<List<ViewDownloadQueueDetail>>
{
    final CacheService service;

    CacheService$10(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
    }

    @Override
    protected CacheServiceFileWrapper buildFileWrapper(@Nullable List<ViewDownloadQueueDetail> list)
            throws Exception {
        CacheServiceFileWrapper wrapper;
        // A null or empty result writes no file and returns a null wrapper, rather than saving an
        // empty list.
        if ((list != null) && (!list.isEmpty())) {
            List items = this.service.toDownloadQueueTracks(list);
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
