/*
 * Binds the Response wrapper to a WrapMoreList of ListenedTrack as its payload and adds nothing
 * beyond a serialVersionUID.
 */
package com.linecorp.linemusic.android.model.top;

import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.WrapMoreList;

import java.io.Serializable;

public class ListenedTrackResponse extends Response<WrapMoreList<ListenedTrack>> implements Serializable {

	private static final long serialVersionUID = -5779640467809088595L;

}
