/*
 * Binds the generic Response to a single TrackPersonalMetadata payload.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

public class TrackPersonalMetadataResponse extends Response<TrackPersonalMetadata> {
    private static final long serialVersionUID = 5396354443662344298L;
}
