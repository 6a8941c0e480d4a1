/*
 * Binds the generic Response wrapper to GenreEnd as its payload type, with a fixed serialization
 * id.
 */
package com.linecorp.linemusic.android.model.genre;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class GenreEndResponse extends Response<GenreEnd> implements Serializable {
    
    private static final long serialVersionUID = -6833825962567695547L;
}
