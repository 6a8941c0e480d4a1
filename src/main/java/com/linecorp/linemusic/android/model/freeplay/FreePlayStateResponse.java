/*
 * Response type whose payload is a FreePlayState; it adds no members.
 */
package com.linecorp.linemusic.android.model.freeplay;

import com.linecorp.linemusic.android.model.Response;

public class FreePlayStateResponse extends Response<FreePlayState> {
	private static final long serialVersionUID = 4053877063541759093L;
}
