/*
 * Fixes Response's type parameter to AlbumRank, giving a concrete serializable class for the album
 * ranking response.
 */
package com.linecorp.linemusic.android.model.album;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class AlbumRankResponse extends Response<AlbumRank>
        implements Serializable {
    private static final long serialVersionUID = 7858085271374833456L;

}
