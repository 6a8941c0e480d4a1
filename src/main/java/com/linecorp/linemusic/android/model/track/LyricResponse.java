/*
 * Binds the generic Response type to a Lyric payload, for parsing a track's lyrics.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class LyricResponse extends Response<Lyric> implements Serializable {

    private static final long serialVersionUID = -1326682362532672403L;

}
