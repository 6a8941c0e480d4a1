/*
 * Records one track play for logging: keyed identifiers and settings that describe the play, plus
 * timestamps set through the OnEvent callbacks. onBegin and onEnd stamp ps and uc with the current
 * time, onPrepareToSend stamps ts, and updateTimestamp stores a value from the caller in pr. The
 * nested enums map short codes to resource and control types, and each Event in ls holds one
 * control action.
 */
package com.linecorp.linemusic.android.model.log;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayLog extends BaseLogModel implements BaseLogModel.OnEvent, Serializable {
	private static final long serialVersionUID = -6132273637513195466L;

	@Key
	public String rt; // Resource type

	@Key
	public String pt; // Playlist type

	@Key
	public String kid;

	@Key
	public String tid; // Track id

	@Key
	private long ts; // Send timestamp

	@Key
	public int f;

	@Key
	public String uid; // User id group

	@Key
	public int sn;

	@Key
	public String bt; // bitrate

	@Key
	public String fid;

	@Key
	public String c;    // Owner type

	@Key
	public String ln;

	@Key
	public String li;

	public ArrayList<Event> ls = new ArrayList<>(); // Track action logging

	@Key
	public String pn;

	@Key
	private long ps; // Playing start timestamp

	@Key
	private long uc; // Playing end timestamp

	/**
	 * Stays at -1 until updateTimestamp supplies a value.
	 */
	@Key
	private long pr = -1;

	@Key
	public String aid;

	@Key
	public String tp;

	@Override
	public void onPrepareToSend() {
		// Stamped when preparing to send, so ts records that moment rather than when playback
		// began or ended.
		ts = System.currentTimeMillis();
	}

	@Override
	public void onBegin() {
		ps = System.currentTimeMillis();
	}

	@Override
	public void onEnd() {
		uc = System.currentTimeMillis();
	}

	@Override
	public void updateTimestamp(long timestamp) {
		pr = timestamp;
	}

	public enum ResourceType {
		Unknown(""),

		Offline("O"),

		Streaming("S"),

		Download("D");

		public final String code;

		ResourceType(String code) {
			this.code = code;
		}

		private final static SparseArray<ResourceType> sLookup;

		static {
			sLookup = new SparseArray<>();
			for (ResourceType uiModel : ResourceType.values()) {
				sLookup.append(uiModel.code.hashCode(), uiModel);
			}
		}

		public static ResourceType typeOf(String code) {
			// A code with no match, such as "X", gives Unknown. The empty code "" also maps to
			// Unknown because Unknown is registered under it.
			ResourceType resourceType = sLookup.get(code.hashCode());
			return resourceType == null ? ResourceType.Unknown : resourceType;
		}
	}

	public enum ControlType {
		Unknown(""),

		// Track started
		PlayStart("S"),

		// Seek bar drag start
		SeekStart("T"),

		// Seek bar drag end.
		SeekEnd("D"),

		// Track ended
		PlayEnd("E");

		public final String code;

		ControlType(String code) {
			this.code = code;
		}

		private final static SparseArray<ControlType> sLookup;

		static {
			sLookup = new SparseArray<>();
			for (ControlType uiModel : ControlType.values()) {
				sLookup.append(uiModel.code.hashCode(), uiModel);
			}
		}

		public static ControlType typeOf(@NonNull String code) {
			// Uses the same fallback as ResourceType: "S" gives PlayStart, and anything
			// unregistered gives Unknown.
			ControlType controlType = sLookup.get(code.hashCode());
			return controlType == null ? ControlType.Unknown : controlType;
		}
	}

	public static class Event implements Serializable {
		private static final long serialVersionUID = -907342483778882380L;

		@Key
		public String c; // control type (S : Playstart, T : Seek start, D : Seek end, E : Playend)

		@Key
		public int t; // timestamp
	}

	public PlayLog(PlayLog from) {
		if (from != null) {
			this.rt = from.rt;
			this.pt = from.pt;
			this.kid = from.kid;
			this.tid = from.tid;
			this.ts = from.ts;
			this.f = from.f;
			this.uid = from.uid;
			this.sn = from.sn;
			this.bt = from.bt;
			this.fid = from.fid;
			this.c = from.c;
			this.ln = from.ln;
			this.li = from.li;
			// Builds a new list so that events added to the copy don't appear in the source; the
			// Event objects themselves are shared.
			this.ls = new ArrayList<>(from.ls);
			this.pn = from.pn;
			this.ps = from.ps;
			this.uc = from.uc;
			this.pr = from.pr;
			this.aid = from.aid;
			this.tp = from.tp;
		}
	}

	public PlayLog() {
		// Delegating with null keeps every field at its default, so ls is an empty list and pr is
		// -1.
		this(null);
	}
}
