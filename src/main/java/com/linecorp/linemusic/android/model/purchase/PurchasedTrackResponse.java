/*
 * Fixes Response's type argument to PurchasedTrack for binding that response.
 */
package com.linecorp.linemusic.android.model.purchase;

import com.linecorp.linemusic.android.model.Response;

public class PurchasedTrackResponse extends Response<PurchasedTrack> {
    private static final long serialVersionUID = 5988145157401497534L;
}
