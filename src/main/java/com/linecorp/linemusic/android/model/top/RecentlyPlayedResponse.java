/*
 * Binds the Response wrapper to a RecentlyPlayed payload and adds only a serialVersionUID.
 */
package com.linecorp.linemusic.android.model.top;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class RecentlyPlayedResponse extends Response<RecentlyPlayed> implements Serializable {

	private static final long serialVersionUID = 1578655164426947600L;

}
