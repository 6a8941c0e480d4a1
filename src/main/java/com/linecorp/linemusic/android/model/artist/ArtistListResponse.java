/*
 * Specializes Response with a MoreList of Artist as its type argument, giving a pageable artist
 * list response.
 */
package com.linecorp.linemusic.android.model.artist;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class ArtistListResponse extends Response<MoreList<Artist>> implements Serializable {
    private static final long serialVersionUID = 2561583215304048865L;
}
