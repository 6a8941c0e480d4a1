/*
 * A plain @Key-mapped holder whose single field carries recently listened tracks as a MoreList of
 * Track, so the paging cursor travels with the items.
 */
package com.linecorp.linemusic.android.model.top;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;

public class RecentlyPlayed extends BaseModel implements Serializable {

	private static final long serialVersionUID = -6591691448351149455L;

	@Key
	public MoreList<Track> listenedTracks;

}
