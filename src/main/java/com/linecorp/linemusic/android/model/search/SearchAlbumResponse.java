/*
 * Fixes Response's type parameter to SearchAlbum and declares the wrapper Serializable, giving a
 * concrete class for that reply.
 */
package com.linecorp.linemusic.android.model.search;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SearchAlbumResponse extends Response<SearchAlbum> implements Serializable {

	private static final long serialVersionUID = 3556245191334544259L;

}
