/*
 * Returns a non-empty track list unchanged as the cached result. Null and empty lists both map to
 * null.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.List;

class CacheService$6
extends CacheService.CacheRequest<List<Track>> {
    CacheService$6(CacheService service, String cookie, String commandId, long timestamp, CacheService.CacheResultListener cacheResultListener) {
        service.super(cookie, commandId, timestamp, cacheResultListener);
    }

    @Override
    protected <V extends Serializable> V toSerializable(List<Track> list) throws Exception {
        if (list != null) {
            if (list.isEmpty()) return null;
            return (V) list;
        }
        return null;
    }
}
