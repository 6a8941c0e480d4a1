/*
 * Default player settings in one place: user agent, network timeouts and retry count, and
 * buffering durations in milliseconds.
 */
package com.linecorp.uniplayer.core;

public class UC {
	public final static String DEFAULT_UA = "UniPlayer/Android";
	public final static int DEFAULT_TIMEOUT_READ = 30*1000;
	public final static int DEFAULT_TIMEOUT_CONNECTION = 30*1000;
	public final static int DEFAULT_RETRY_COUNT = 1;
	public final static int DEFAULT_RE_BUFFER_MS = 5000;
	public final static int DEFAULT_PLAYBACK_BUFFER_MS = 2500;
	public final static int DEFAULT_MIN_BUFFER_MS = 15000;
	/**
	 * Ten minutes: 10 × 60000 ms = 600000 ms.
	 */
	public final static int DEFAULT_MAX_BUFFER_MS = 10*60000;
}
