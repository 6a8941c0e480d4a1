/*
 * Turns a list of user-cache view rows into a file that the service can hand across processes. The
 * constructor binds this listener to its enclosing CacheService. toFileWrapper converts the rows
 * through that service, saves the converted list under a path derived from the transaction id, and
 * wraps the resulting File.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCache;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.List;

class CacheService$7 extends CacheService.CommandResultListener<List<ViewUserCache>>
{
    final CacheService cacheService;
    
    CacheService$7(final CacheService cacheService, final String cookie, final String transactionId, final CacheService.ExecuteType executeType) {
        cacheService.super(cookie, transactionId, executeType);
        this.cacheService = cacheService;
    }
    
    @Override
    protected CacheServiceFileWrapper toFileWrapper(@Nullable final List<ViewUserCache> list) throws Exception {
        // Stays null when the list is null or empty, so no file is written and the caller receives
        // null.
        CacheServiceFileWrapper cacheServiceFileWrapper = null;
        if (list != null && !list.isEmpty()) {
            final List userCacheItems = CacheService.access$2000(this.cacheService, list);
            final String pathFileUserCacheObjectFile = CacheHelper.getPathFileUserCacheObjectFile(super.transactionId);
            StoreUtils.saveObject(pathFileUserCacheObjectFile, userCacheItems);
            cacheServiceFileWrapper = new CacheServiceFileWrapper(new File(pathFileUserCacheObjectFile));
        }
        return cacheServiceFileWrapper;
    }
    
    @Override
    protected boolean shouldLoadInBackground() {
        return true;
    }
}
