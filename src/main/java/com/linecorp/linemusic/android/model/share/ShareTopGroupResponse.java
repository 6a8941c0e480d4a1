/*
 * Response whose payload is a BaseShareTop of ShareTopGroup, carrying recent and paged group
 * lists.
 */
package com.linecorp.linemusic.android.model.share;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class ShareTopGroupResponse extends Response<BaseShareTop<ShareTopGroup>> implements Serializable {
	private static final long serialVersionUID = -4135716440276220145L;
}
