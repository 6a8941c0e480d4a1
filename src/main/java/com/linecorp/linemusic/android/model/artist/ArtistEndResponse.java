/*
 * Specializes Response with ArtistEnd as its type argument, as a Serializable class.
 */
package com.linecorp.linemusic.android.model.artist;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class ArtistEndResponse extends Response<ArtistEnd> implements Serializable {
    private static final long serialVersionUID = 8661670888266557213L;
}
