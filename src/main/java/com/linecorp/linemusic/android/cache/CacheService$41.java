/*
 * Uses the purchased-track response only to start the next step. It requires both the response and
 * its result to be non-null, then passes the result and the captured track list to the service's
 * confirmed cache download under this request's cookie, command id and timestamp. It returns null,
 * so no serialized value comes back.
 */
package com.linecorp.linemusic.android.cache;

import com.linecorp.linemusic.android.model.purchase.PurchasedTrackResponse;

import java.io.Serializable;
import java.util.List;

class CacheService$41
extends CacheService.CacheRequest<PurchasedTrackResponse> {
    final CacheService service;
    /**
     * Tracks captured at construction and passed on unchanged to the download step.
     */
    final List tracks;

    CacheService$41(CacheService service, String cookie, String commandId, long timestamp, CacheService.CacheResultListener cacheResultListener, List tracks) {
        service.super(cookie, commandId, timestamp, cacheResultListener);
        this.service = service;
        this.tracks = tracks;
    }

    @Override
    protected <V extends Serializable> V toSerializable(PurchasedTrackResponse purchasedTrackResponse) throws Exception {
        // Either null throws NullPointerException out of toSerializable, so the download is never
        // started for it.
        if (purchasedTrackResponse == null) throw new NullPointerException();
        if (purchasedTrackResponse.result == null) throw new NullPointerException();
        service.performConfirmedStartCacheDownload1(this.cookie, this.commandId, this.timestamp, purchasedTrackResponse.result, tracks);
        return null;
    }
}
