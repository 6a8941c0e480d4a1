/*
 * Response envelope whose payload type is BaseShareTop parameterized by ShareTopFriend.
 */
package com.linecorp.linemusic.android.model.share;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class ShareTopFriendResponse extends Response<BaseShareTop<ShareTopFriend>> implements Serializable {
    private static final long serialVersionUID = 3258923724559791845L;
}
