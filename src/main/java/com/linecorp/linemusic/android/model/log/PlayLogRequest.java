/*
 * A LogRequest batch of PlayLog entries; it adds no members.
 */
package com.linecorp.linemusic.android.model.log;

import java.io.Serializable;

public class PlayLogRequest extends LogRequest<PlayLog> implements Serializable {
	private static final long serialVersionUID = 6113934512199980302L;
}
