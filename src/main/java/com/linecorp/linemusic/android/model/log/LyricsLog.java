/*
 * Keyed lyrics log entry holding a timestamp, ids, owner type, playlist type and a vc value.
 */
package com.linecorp.linemusic.android.model.log;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class LyricsLog extends BaseLogModel implements Serializable {
	private static final long serialVersionUID = 6959008937584415428L;

	@Key
	public long ts; // Used timestamp

	@Key
	public String tid; // Track id

	@Key
	public String kid;

	@Key
	public String c;    // Owner type

	@Key
	public String uid; // User id group

	@Key
	public long vc;

	@Key
	public String pt; // Playlist type

	/**
	 * Copies every field from the given log. With null it leaves all fields at their defaults, the
	 * same as the no-argument constructor.
	 */
	public LyricsLog(LyricsLog from) {
		if (from != null) {
			this.ts = from.ts;
			this.tid = from.tid;
			this.kid = from.kid;
			this.c = from.c;
			this.uid = from.uid;
			this.vc = from.vc;
			this.pt = from.pt;
		}
	}

	public LyricsLog() {
	}
}
