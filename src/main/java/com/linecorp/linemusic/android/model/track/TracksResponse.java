/*
 * Binds the generic Response type to a Tracks payload, so the whole batch is parsed and serialized
 * as one response.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TracksResponse extends Response<Tracks> implements Serializable {
    private static final long serialVersionUID = 6675912007288674324L;
}
