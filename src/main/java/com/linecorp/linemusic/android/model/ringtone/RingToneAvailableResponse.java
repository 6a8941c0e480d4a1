/*
 * Fixes Response's type parameter to RingToneAvailable and declares the wrapper Serializable,
 * giving a concrete class for that reply.
 */
package com.linecorp.linemusic.android.model.ringtone;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class RingToneAvailableResponse extends Response<RingToneAvailable> implements Serializable {

	private static final long serialVersionUID = 5546491123624037131L;

}
