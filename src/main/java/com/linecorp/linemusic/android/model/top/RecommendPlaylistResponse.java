/*
 * Binds the Response wrapper to a MoreList of RecommendPlaylist items and adds nothing beyond a
 * serialVersionUID.
 */
package com.linecorp.linemusic.android.model.top;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class RecommendPlaylistResponse extends Response<MoreList<RecommendPlaylist>> implements Serializable {

	private static final long serialVersionUID = 739748404981571920L;

}
