/*
 * Fixes Response's type parameter to SearchRecommendKeyword, giving a concrete class for that
 * reply.
 */
package com.linecorp.linemusic.android.model.search;

import com.linecorp.linemusic.android.model.Response;

public class SearchRecommendKeywordResponse extends Response<SearchRecommendKeyword> {

	private static final long serialVersionUID = 2270858020820202738L;

}
