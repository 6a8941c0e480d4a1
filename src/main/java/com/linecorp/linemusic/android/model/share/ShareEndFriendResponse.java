/*
 * Response envelope typed to ShareEndFriend, adding only a serialization version identifier.
 */
package com.linecorp.linemusic.android.model.share;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class ShareEndFriendResponse extends Response<ShareEndFriend> implements Serializable {
	private static final long serialVersionUID = -1832560039107511125L;
}
