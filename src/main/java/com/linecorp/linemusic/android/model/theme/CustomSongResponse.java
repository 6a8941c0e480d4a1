/*
 * Binds the generic Response wrapper to CustomSong as its payload type.
 */
package com.linecorp.linemusic.android.model.theme;

import com.linecorp.linemusic.android.model.Response;

public class CustomSongResponse extends Response<CustomSong> {
    private static final long serialVersionUID = -8808239698415614098L;
}
