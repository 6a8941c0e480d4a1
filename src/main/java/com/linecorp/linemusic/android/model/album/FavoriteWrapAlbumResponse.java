/*
 * Fixes Response's type parameter to a MoreList of Album, giving a concrete serializable class for
 * favorite album list responses.
 */
package com.linecorp.linemusic.android.model.album;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class FavoriteWrapAlbumResponse extends Response<MoreList<Album>>
        implements Serializable {
    private static final long serialVersionUID = 8067114010329229324L;

}
