/*
 * Reduces a count query to a one-element list holding the count of its first MetadataTrack.Count.
 * Null or empty input gives null.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.cache.database.entity.MetadataTrack;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

class CacheService$8
extends CacheService.CacheRequest<List<MetadataTrack.Count>> {
    CacheService$8(CacheService service, String cookie, String commandId, long timestamp, CacheService.CacheResultListener cacheResultListener) {
        service.super(cookie, commandId, timestamp, cacheResultListener);
    }

    @Override
    protected <V extends Serializable> V toSerializable(List<MetadataTrack.Count> list) throws Exception {
        if (list != null) {
            if (list.isEmpty()) return null;
            // Any elements after the first are ignored.
            return (V) Collections.singletonList(list.get(0).count);
        }
        return null;
    }
}
