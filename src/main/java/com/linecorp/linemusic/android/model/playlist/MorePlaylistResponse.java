/*
 * Response wrapper whose payload is a MoreList of Playlist items, the same shape as
 * MorePlaylistEndResponse but with plain Playlist elements; only a serialization version is
 * declared.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

/**
 * 클래스명　: MorePlaylistResponse
 * 간단설명　: {@link com.linecorp.linemusic.android.model.playlist.Playlist} 의 MoreList response 모델.
 */
public class MorePlaylistResponse extends Response<MoreList<Playlist>> implements Serializable {
    private static final long serialVersionUID = 6433281539354204387L;
}
