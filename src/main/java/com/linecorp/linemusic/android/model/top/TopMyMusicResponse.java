/*
 * Binds the Response wrapper to a TopMyMusic payload and adds only a serialVersionUID.
 */
package com.linecorp.linemusic.android.model.top;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TopMyMusicResponse extends Response<TopMyMusic> implements Serializable {

	private static final long serialVersionUID = 4777653119901258859L;

}
