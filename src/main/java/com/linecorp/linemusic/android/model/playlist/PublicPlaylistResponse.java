/*
 * Fixes Response's type argument to a MoreList of Playlist entries, so the public playlist list
 * response binds to one concrete class.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class PublicPlaylistResponse extends Response<MoreList<Playlist>> implements Serializable {
    private static final long serialVersionUID = -620536405276383661L;
}
