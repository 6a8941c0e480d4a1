/*
 * Fixes Response's type parameter to RecommendTimelyThemePlaylist, giving a concrete class for
 * that reply.
 */
package com.linecorp.linemusic.android.model.recommend;

import com.linecorp.linemusic.android.model.Response;

public class RecommendTimelyThemePlaylistResponse extends Response<RecommendTimelyThemePlaylist> {

	private static final long serialVersionUID = -7046295169310504448L;

}
