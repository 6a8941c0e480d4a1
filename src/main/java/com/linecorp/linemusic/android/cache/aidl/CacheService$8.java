package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewDownloadQueue;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;

class CacheService$8 extends CacheService.CommandResultListener<List<ViewDownloadQueue>>
{
    final CacheService cacheService;
    
    CacheService$8(final CacheService cacheService, final String cookie, final String transactionId, final CacheService.ExecuteType executeType) {
        cacheService.super(cookie, transactionId, executeType);
        this.cacheService = cacheService;
    }
    
    @Override
    protected CacheServiceFileWrapper toFileWrapper(@Nullable final List<ViewDownloadQueue> list) throws Exception {
        // Null or empty input skips both conversion and saving, and null is returned instead of a
        // wrapper.
        CacheServiceFileWrapper cacheServiceFileWrapper = null;
        if (list != null && !list.isEmpty()) {
            final List downloadQueueItems = this.cacheService.toDownloadQueueItems(list);
            final String pathFileUserCacheObjectFile = CacheHelper.getPathFileUserCacheObjectFile(super.transactionId);
            StoreUtils.saveObject(pathFileUserCacheObjectFile, downloadQueueItems);
            cacheServiceFileWrapper = new CacheServiceFileWrapper(new File(pathFileUserCacheObjectFile));
        }
        return cacheServiceFileWrapper;
    }
    
    @Override
    protected boolean shouldLoadInBackground() {
        return true;
    }
}
