/*
 * A LogRequest batch of LyricsLog entries; it adds no members.
 */
package com.linecorp.linemusic.android.model.log;

import java.io.Serializable;

public class LyricsLogRequest extends LogRequest<LyricsLog> implements Serializable {
	private static final long serialVersionUID = -5576734388514368114L;
}
