/*
 * Saves the single row of a user-cache count query as a one-element list in an object file for
 * this transaction. buildFileWrapper accepts at most one row. With no rows it stores an empty
 * list, and with one row it stores a SimpleValue holding that row's count as text; either way it
 * wraps the saved file. shouldLoadInBackground answers true.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.database.view.ViewUserCacheOfCount;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class CacheService$13 extends CacheService.CommandResultListener<List<ViewUserCacheOfCount>>
{
    final CacheService service;

    CacheService$13(CacheService service, String cookie, String transactionId, CacheService.ExecuteType executeType)
    {
        service.super(cookie, transactionId, executeType);
        this.service = service;
    }

    @Override
    protected CacheServiceFileWrapper buildFileWrapper(@Nullable List<ViewUserCacheOfCount> list)
            throws Exception {
        CacheServiceFileWrapper wrapper;
        // A null list, or one with two or more rows, writes nothing and gives a null wrapper.
        if ((list != null) && (list.size() <= 1)) {
            String path = CacheHelper.getPathFileUserCacheObjectFile(this.transactionId);
            if (list.isEmpty()) {
                // An empty result still writes a file holding an empty list and still returns a
                // wrapper.
                StoreUtils.saveObject(path, new ArrayList(0));
            } else {
                // The count is stored as a single-value list.
                ViewUserCacheOfCount count = list.get(0);
                List items = new ArrayList<>();
                // For example, a row whose count field is 42 is saved as a list holding one
                // SimpleValue of "42".
                items.add(new SimpleValue(String.valueOf(count.count)));
                StoreUtils.saveObject(path, items);
            }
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
