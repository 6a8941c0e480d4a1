/*
 * Binds the generic Response to a paged MoreList of Track items.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class MoreTrackResponse extends Response<MoreList<Track>> implements Serializable {
    private static final long serialVersionUID = 2439770443878767306L;
}
