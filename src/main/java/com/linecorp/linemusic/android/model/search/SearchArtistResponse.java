/*
 * Fixes Response's type parameter to SearchArtist and declares the wrapper Serializable, giving a
 * concrete class for that reply.
 */
package com.linecorp.linemusic.android.model.search;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SearchArtistResponse extends Response<SearchArtist> implements Serializable {

	private static final long serialVersionUID = -3346474709216131365L;

}
