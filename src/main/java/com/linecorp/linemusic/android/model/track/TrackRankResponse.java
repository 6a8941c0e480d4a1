/*
 * Binds the generic Response to a single TrackRank payload.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TrackRankResponse extends Response<TrackRank> implements Serializable {
    private static final long serialVersionUID = 875576992303285138L;
}
