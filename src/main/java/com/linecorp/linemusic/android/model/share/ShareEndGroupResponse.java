/*
 * Response envelope typed to ShareEndGroup, with nothing beyond its serialization identifier.
 */
package com.linecorp.linemusic.android.model.share;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class ShareEndGroupResponse extends Response<ShareEndGroup> implements Serializable {
	private static final long serialVersionUID = 2885882385049688158L;
}
