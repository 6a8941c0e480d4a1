/*
 * Response envelope typed to TimelyRecommend, without its own Serializable declaration.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.Response;

public class TimelyRecommendResponse extends Response<TimelyRecommend>
{
	private static final long serialVersionUID = -8581746052164191949L;
	
}
