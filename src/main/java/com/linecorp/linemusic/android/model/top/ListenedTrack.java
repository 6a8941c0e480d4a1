package com.linecorp.linemusic.android.model.top;

import com.linecorp.linemusic.android.model.track.WrapTrack;

/**
 * A track with the number of times it was listened to, as listed by the friends' choice and
 * listened-track screens.
 */
public class ListenedTrack extends WrapTrack {

    /**
     * Changing this value makes objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = 2950377404520771388L;

}
