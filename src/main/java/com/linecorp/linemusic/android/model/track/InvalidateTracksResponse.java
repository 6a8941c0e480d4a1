/*
 * Binds the generic Response type to an InvalidateTracks payload for parsing.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

public class InvalidateTracksResponse extends Response<InvalidateTracks> {

    private static final long serialVersionUID = 4384096447664128357L;

}
