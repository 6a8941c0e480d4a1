/*
 * Response type carrying a MoreList of LineFriend entries, declared Serializable explicitly; it
 * adds no other members.
 */
package com.linecorp.linemusic.android.model.friend;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class LineFriendResponse extends Response<MoreList<LineFriend>> implements Serializable {
	private static final long serialVersionUID = -7714123978788148815L;
}
