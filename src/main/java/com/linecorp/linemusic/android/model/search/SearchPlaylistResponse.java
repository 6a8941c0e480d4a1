/*
 * Fixes Response's type parameter to SearchPlaylist and declares the wrapper Serializable, giving
 * a concrete class for that reply.
 */
package com.linecorp.linemusic.android.model.search;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SearchPlaylistResponse extends Response<SearchPlaylist> implements Serializable {

	private static final long serialVersionUID = 7636676009101079L;

}
