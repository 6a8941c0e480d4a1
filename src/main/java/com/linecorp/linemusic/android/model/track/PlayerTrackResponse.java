/*
 * Binds the generic Response type to a PlayerTrack payload for parsing.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

public class PlayerTrackResponse extends Response<PlayerTrack> {
    private static final long serialVersionUID = 7041530664679848053L;
}
