/*
 * Binds the Response wrapper to a TopTrend payload and adds only a serialVersionUID.
 */
package com.linecorp.linemusic.android.model.top;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TopTrendResponse extends Response<TopTrend> implements Serializable {

	private static final long serialVersionUID = -2086304205920908319L;

}
