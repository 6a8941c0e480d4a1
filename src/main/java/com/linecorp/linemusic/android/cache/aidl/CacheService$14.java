/*
 * Stores how many rows a user-cache query by parent id returned, as an object file for this
 * transaction. buildFileWrapper returns null and writes nothing for a null list. Otherwise it
 * writes a file at the path built from transactionId and wraps it, even when the list is empty.
 * shouldLoadInBackground answers true.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCacheOfParentId;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class CacheService$14 extends CacheService.CommandResultListener<List<ViewUserCacheOfParentId>>
{
    final CacheService service;

    CacheService$14(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
    }

    @Override
    protected CacheServiceFileWrapper buildFileWrapper(@Nullable List<ViewUserCacheOfParentId> list)
            throws Exception {
        CacheServiceFileWrapper wrapper;
        if (list == null) {
            wrapper = null;
        } else {
            String path = CacheHelper.getPathFileUserCacheObjectFile(this.transactionId);
            // No rows are saved as an empty list, not as a SimpleValue of "0".
            if (list.isEmpty()) {
                StoreUtils.saveObject(path, new ArrayList(0));
            } else {
                // The row count is stored as a single-value list.
                List items = new ArrayList<>();
                // Only the size is kept and the rows themselves are dropped, so three rows become
                // one SimpleValue of "3".
                items.add(new SimpleValue(String.valueOf(list.size())));
                StoreUtils.saveObject(path, items);
            }
            wrapper = new CacheServiceFileWrapper(new File(path));
        }
        return wrapper;
    }

    @Override
    protected boolean shouldLoadInBackground()
    {
        return true;
    }
}
