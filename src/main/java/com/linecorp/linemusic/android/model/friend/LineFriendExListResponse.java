/*
 * Response type whose payload is a LineFriendExList; it adds no members.
 */
package com.linecorp.linemusic.android.model.friend;

import com.linecorp.linemusic.android.model.Response;

public class LineFriendExListResponse extends Response<LineFriendExList> {
	private static final long serialVersionUID = -2680429770391232397L;
}
