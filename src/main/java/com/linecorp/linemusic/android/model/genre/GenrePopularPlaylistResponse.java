/*
 * Response type whose payload is a GenrePopularPlaylist, declared Serializable; it adds no other
 * members.
 */
package com.linecorp.linemusic.android.model.genre;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class GenrePopularPlaylistResponse extends Response<GenrePopularPlaylist> implements Serializable {
	private static final long serialVersionUID = -1188018021165299819L;
}
