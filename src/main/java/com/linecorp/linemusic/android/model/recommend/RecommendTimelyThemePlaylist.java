/*
 * Carries one timely theme: its id, its title and a paged playlist list, all filled through @Key
 * field mapping with no logic beyond the fields.
 */
package com.linecorp.linemusic.android.model.recommend;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.playlist.Playlist;

public class RecommendTimelyThemePlaylist extends BaseModel {

	private static final long serialVersionUID = -4076794197124731278L;

	@Key
	public String id;
	
	@Key
	public String title;
	
	@Key
	public MoreList<Playlist> playlistList;

}
