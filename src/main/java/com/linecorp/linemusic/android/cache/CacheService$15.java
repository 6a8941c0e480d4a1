/*
 * Handles a result that must be a non-empty list by updating the downloader state with false and a
 * callback that may restart cache download, depending on the refresh flag.
 */
package com.linecorp.linemusic.android.cache;

import java.io.Serializable;
import java.util.List;

class CacheService$15 extends CacheService.CacheRequest<List<Object>> {

    CacheService$15(final CacheService serviceRef, final String cookie, final String commandId,
					final long timestamp, final CacheService.CacheResultListener listener,
					final boolean refresh) {
        serviceRef.super(cookie, commandId, timestamp, listener);
        this.service = serviceRef;
        this.refresh = refresh;
    }

    final CacheService service;
    final boolean refresh;

    @Override
    protected <V extends Serializable> V handleResult(final List<Object> result) throws Exception {
        // A null or empty result is rejected, with this request's own toString() as the exception
        // message.
        if (result == null || result.isEmpty()) {
            throw new IllegalArgumentException(toString());
        }

        CacheService.updateDownloaderState2(service, false, new CacheService$15$1(this));
        return null;
    }
}
