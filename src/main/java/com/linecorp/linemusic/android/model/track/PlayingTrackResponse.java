/*
 * Binds the generic Response type to an ArrayList of PlayingTrack entries, giving a concrete class
 * for parsing them.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayingTrackResponse extends Response<ArrayList<PlayingTrack>> implements Serializable {
    private static final long serialVersionUID = 5712291214958437927L;
}
