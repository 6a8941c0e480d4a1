/*
 * Binds the generic Response type to a ListenedTracks payload, for parsing the listened track
 * list.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class ListenedTrackResponse extends Response<ListenedTracks> implements Serializable {

    private static final long serialVersionUID = -1071802675506730560L;

}
