/*
 * Generic Response specialised to carry a SearchTrack payload, adding only a serialization version
 * id.
 */
package com.linecorp.linemusic.android.model.search;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SearchTrackResponse extends Response<SearchTrack> implements Serializable {
	private static final long serialVersionUID = -817058193155448001L;

}
