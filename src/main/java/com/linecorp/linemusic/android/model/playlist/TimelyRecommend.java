/*
 * Two-level recommendation model: a pageable list of themed groups, each holding its own pageable
 * list of playlists, plus one standalone playlist.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;

public class TimelyRecommend extends BaseModel
{
	private static final long serialVersionUID = -2320319719272842352L;

	@Key
	public MoreList<TimelyPlaylist> timelyThemeList;

	@Key
	public Playlist forYouPlaylist;

	/**
	 * One entry of timelyThemeList, pairing an id and title with that group's playlists.
	 */
	public static class TimelyPlaylist extends BaseModel
	{
		private static final long serialVersionUID = -3599773477358423890L;

		@Key
		public MoreList<Playlist> playlistList;

		@Key
		public String id;

		@Key
		public String title;
	}
}
