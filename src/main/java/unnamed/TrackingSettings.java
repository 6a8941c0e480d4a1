/*
 * Immutable settings parsed from a server JSON response: a timestamp, a flush size, an interval
 * and an enabled flag under "flush", and log, trace and x exclude lists under "excludes". Missing,
 * malformed or null input falls back to defaults, so every instance has non-null exclude sets and
 * flush values kept within their limits.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class TrackingSettings {

	private final Set<String> logExcludes;
	private final Set<String> traceExcludes;
	private final Set<String> xExcludes;
	private final long timestamp;
	private final int flushSize;
	private final int flushInterval;
	private final boolean enabled;


    /**
     * With no content: timestamp 0, size 1, interval 0, enabled, and empty exclude sets.
     */
    public TrackingSettings() {
        this(null);
    }
		
	public TrackingSettings(String contents) {
		JSONObject jsonSettings;

        // Null or invalid JSON is replaced by an empty object, so every value below takes its
        // default.
        try {
        	jsonSettings = new JSONObject(contents);
        } catch (Exception ignored) {
        	jsonSettings = new JSONObject();
        }

        timestamp = jsonSettings.optLong("timestamp", 0);

        JSONObject jsonFlush = jsonSettings.optJSONObject("flush");
        if (jsonFlush == null) {
        	jsonFlush = new JSONObject();
        }

        // Clamped to between 1 and 200, so 500 becomes 200 and 0 becomes 1.
        flushSize = Math.min(200, Math.max(1, jsonFlush.optInt("size", 1)));
        // Clamped to between 0 and 86400; shouldFlush compares it against elapsed seconds.
        flushInterval = Math.min(86400, Math.max(0, jsonFlush.optInt("interval", 0)));
        enabled = jsonFlush.optBoolean("enabled", true);

        JSONObject jsonExcludes = jsonSettings.optJSONObject("excludes");
        if (jsonExcludes == null) {
        	jsonExcludes = new JSONObject();
        }
		logExcludes = parseSet(jsonExcludes.optJSONArray("log"));
		traceExcludes = parseSet(jsonExcludes.optJSONArray("trace"));
		xExcludes = parseSet(jsonExcludes.optJSONArray("x"));
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getFlushSize() {
		return flushSize;
	}

	public int getFlushInterval() {
		return flushInterval;
	}

    public Boolean isEnabled() {
        return enabled;
    }

    public Set<String> getLogExcludes() {
		return logExcludes;
	}

    public Set<String> getTraceExcludes() {
		return traceExcludes;
	}

    public Set<String> getXExcludes() {
		return xExcludes;
	}

	@Override
	public String toString() {
		return String.format(Locale.ENGLISH, "TrackingServiceSettings={ timestamp=%d size=%d, interval=%d, enabled=%s, excludes={log=%s, trace=%s, x=%s}}",
				timestamp, flushSize, flushInterval, Boolean.toString(enabled), logExcludes.toString(), traceExcludes.toString(), xExcludes.toString());
	}
	
	/**
	 * Non-string elements are kept as their string form, duplicates collapse, and the result
	 * cannot be modified; a failure yields an empty set.
	 */
	private Set<String> parseSet(JSONArray jsonArray) {
		try {
			List<String> lst = new ArrayList<String>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); ++i) {
					lst.add(jsonArray.optString(i));
				}
			}
			return Collections.unmodifiableSet(new HashSet<String>(lst));
		} catch (Exception e) {
			return Collections.emptySet();
		}
	}
}
