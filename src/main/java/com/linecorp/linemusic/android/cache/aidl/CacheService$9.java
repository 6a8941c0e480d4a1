/*
 * Converts a list of download-queue detail rows into download-queue tracks through the enclosing
 * CacheService, saves them to a file named from the transaction id, and returns that file wrapped
 * for transfer. The constructor passes the cookie, transaction id and execute type to the base
 * listener through the outer instance.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewDownloadQueueDetail;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;

class CacheService$9 extends CacheService.CommandResultListener<List<ViewDownloadQueueDetail>>
{
    final CacheService cacheService;
    
    CacheService$9(final CacheService cacheService, final String cookie, final String transactionId, final CacheService.ExecuteType executeType) {
        cacheService.super(cookie, transactionId, executeType);
        this.cacheService = cacheService;
    }
    
    @Override
    protected CacheServiceFileWrapper toFileWrapper(@Nullable final List<ViewDownloadQueueDetail> list) throws Exception {
        // Null is the result for a null or empty list; only a non-empty list produces a saved file
        // and a wrapper.
        CacheServiceFileWrapper cacheServiceFileWrapper = null;
        if (list != null && !list.isEmpty()) {
            final List downloadQueueTracks = this.cacheService.toDownloadQueueTracks(list);
            final String pathFileUserCacheObjectFile = CacheHelper.getPathFileUserCacheObjectFile(super.transactionId);
            StoreUtils.saveObject(pathFileUserCacheObjectFile, downloadQueueTracks);
            cacheServiceFileWrapper = new CacheServiceFileWrapper(new File(pathFileUserCacheObjectFile));
        }
        return cacheServiceFileWrapper;
    }
    
    @Override
    protected boolean shouldLoadInBackground() {
        return true;
    }
}
