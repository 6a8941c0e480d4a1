/*
 * Fixes Response's type parameter to SearchResult and declares the wrapper Serializable, giving a
 * concrete class for that reply.
 */
package com.linecorp.linemusic.android.model.search;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SearchResultResponse extends Response<SearchResult> implements Serializable {

	private static final long serialVersionUID = 3666794465716732821L;

}
