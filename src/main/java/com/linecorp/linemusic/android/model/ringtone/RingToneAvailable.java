/*
 * Holds a ringtone availability reply: a paid flag and a plain ArrayList of tracks, both filled by
 * @Key field mapping.
 */
package com.linecorp.linemusic.android.model.ringtone;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;

public class RingToneAvailable extends BaseModel implements Serializable {

	private static final long serialVersionUID = 3227610550565900334L;

	@Key
	public boolean paid;
	
	@Key
	public ArrayList<Track> trackList;

}
