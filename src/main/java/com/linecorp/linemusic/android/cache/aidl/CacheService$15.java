/*
 * Saves the number of rows a user-cache query by parent id returned, as an object file for this
 * transaction. buildFileWrapper gives a null wrapper for a null list. For any other list it saves
 * at the path CacheHelper builds from transactionId and wraps that file. shouldLoadInBackground
 * answers true.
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

class CacheService$15 extends CacheService.CommandResultListener<List<ViewUserCacheOfParentId>>
{
    final CacheService service;

    CacheService$15(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType)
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
            // An empty result is stored as an empty list, not as a count of zero, and a wrapper is
            // still returned.
            if (list.isEmpty()) {
                StoreUtils.saveObject(path, new ArrayList(0));
            } else {
                // The row count is stored as a single-value list.
                List items = new ArrayList<>();
                // The count comes from list.size(), not from any field of the rows; for example,
                // five rows are saved as a single SimpleValue of "5".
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
