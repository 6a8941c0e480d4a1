/*
 * Uses a list-producing cache request only as a completion signal. A non-null list makes it tell
 * the service that the command with this cookie, id and timestamp is done, and it returns null.
 */
package com.linecorp.linemusic.android.cache;

import java.io.Serializable;
import java.util.List;

class CacheService$43
extends CacheService.CacheRequest<List<Object>> {
    final CacheService service;

    CacheService$43(CacheService service, String cookie, String commandId, long timestamp, CacheService.CacheResultListener cacheResultListener) {
        service.super(cookie, commandId, timestamp, cacheResultListener);
        this.service = service;
    }

    @Override
    protected <V extends Serializable> V toSerializable(List<Object> list) throws Exception {
        // A null list throws instead, so completion is not notified.
        if (list == null) throw new NullPointerException();
        service.notifyCommandCompleted(this.cookie, this.commandId, this.timestamp);
        return null;
    }
}
