/*
 * Holds one recommendation summary: a banner, three paged playlist groups and a taste profile.
 * Each is a @Key field that the google-api-client data mapping fills by field name. Banner and
 * Taste are nested Serializable holders with no behaviour of their own.
 */
package com.linecorp.linemusic.android.model.recommend;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.io.Serializable;

public class RecommendPlaylistSummary extends BaseModel {

	private static final long serialVersionUID = -4824167388986927868L;

	public static class Banner implements Serializable {

		private static final long serialVersionUID = -3555264097606486476L;

		@Key
		public String timelyType;
		
		@Key
		public String title;
		
		@Key
		public String description;
		
		@Key
		public Image image;
	}
	
	/**
	 * Taste data for the user, whose genres use the same paged MoreList wrapper as the playlist
	 * groups.
	 */
	public static class Taste implements Serializable {

		private static final long serialVersionUID = 4477389235477167379L;

		@Key
		public long updated;
		
		@Key
		public String userName;
		
		@Key
		public MoreList<Genre> genres;
		
	}

	@Key
	public Banner banner;

	@Key
	public MoreList<Playlist> officialPlaylists;

	@Key
	public MoreList<Playlist> timelyThemePlaylists;

	@Key
	public MoreList<Playlist> personalizedPlaylists;
	
	@Key
	public Taste taste;
}
