/*
 * Fixes Response's type parameter to a MoreList of Album, giving a concrete serializable class for
 * album list responses.
 */
package com.linecorp.linemusic.android.model.album;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class AlbumListResponse extends Response<MoreList<Album>>
        implements Serializable {
    private static final long serialVersionUID = 5486465412611771048L;

}
