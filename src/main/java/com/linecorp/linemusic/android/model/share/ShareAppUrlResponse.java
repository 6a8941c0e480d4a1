/*
 * Response wrapper typed to ShareAppUrl, adding only a serialization version id.
 */
package com.linecorp.linemusic.android.model.share;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class ShareAppUrlResponse extends Response<ShareAppUrl> implements Serializable {
	private static final long serialVersionUID = -6414264307853632132L;
}
