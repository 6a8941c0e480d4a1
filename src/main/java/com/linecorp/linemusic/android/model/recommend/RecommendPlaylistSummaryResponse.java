/*
 * Fixes Response's type parameter to RecommendPlaylistSummary, giving a concrete class for that
 * reply.
 */
package com.linecorp.linemusic.android.model.recommend;

import com.linecorp.linemusic.android.model.Response;

public class RecommendPlaylistSummaryResponse extends Response<RecommendPlaylistSummary> {

	private static final long serialVersionUID = -3887277641599345754L;

}
