/*
 * Response wrapper whose payload is a LineShare, serializable with a fixed version id.
 */
package com.linecorp.linemusic.android.model.share;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class LineShareResponse extends Response<LineShare> implements Serializable {
	private static final long serialVersionUID = 2512310659283612388L;
}
