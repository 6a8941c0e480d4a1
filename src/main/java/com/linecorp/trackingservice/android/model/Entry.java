/*
 * Holds one log record as a JSON string with a capture timestamp and a database id, where -1 marks
 * a record not yet inserted. The factories reject null, empty or oversized data. toJSONArray
 * parses each record, collects the valid ones and flags the rest dirty so later passes skip them.
 */
package com.linecorp.trackingservice.android.model;

import com.linecorp.trackingservice.android.util.Log;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Entry {
    private static final String tag = "TrackingService." + Entry.class.getSimpleName();

    /**
     * Maximum size of the data of one entry.
     */
    public static final int MAX_ENTRY_DATA_SIZE = 100 * 1024;

    public static final Charset CHARSET = Charset.forName("utf-8");

    /**
     * Set only by toJSONArray when the data is not a non-empty JSON object, and never cleared.
     */
    private volatile boolean dirty = false;

    /**
     * Starts at -1 from the byte factory; isInserted treats any value above -1 as stored.
     */
    public volatile long entryId;

    private final String data;

    public final long timestamp;

    private Entry(final long timestamp, final String data, final long entryId) {
        this.entryId = entryId;
        this.data = data;
        this.timestamp = timestamp;
    }

    public String dataString() {
        return this.data;
    }

    public String jsonString() {
        return this.data;
    }

    public boolean isInserted() {
        return this.entryId > -1;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public static JSONArray toJSONArray(final List<Entry> entries) {
        JSONArray entryArray = new JSONArray();
        for (Entry entry : entries) {
            if (entry.dirty) {
                continue;
            }
            String json = entry.jsonString();
            try {
                JSONObject entryObject = new JSONObject(json); // check validation
                // For example "{}" parses but has length 0, so it is flagged here; "[1]" throws in
                // the constructor and is flagged by the catch.
                if (entryObject.length() > 0) {
                    entryArray.put(entryObject);
                } else {
                    entry.dirty = true;
                    Log.e(tag, "entry object is invalid.");
                }
            } catch (Exception e) {
                entry.dirty = true;
                Log.w(tag, "invalid bytes of event received. ignore it.", e);
            }
        }
        Log.d(tag, "toJSONArray : " + entryArray.length());
        return entryArray;
    }

    public static Entry create(final byte[] data) {
        if (data == null) {
            Log.d(tag, "bytes is null.");
            return null;
        }
        // Checks the byte count against 102400; the String factory then checks the character
        // count, which is lower for multibyte UTF-8.
        if (data.length > MAX_ENTRY_DATA_SIZE) {
            Log.d(tag, "bytes is too long.");
            return null;
        }
        // Stamps the current time and id -1, marking the entry as not yet inserted.
        return create(System.currentTimeMillis(), new String(data, CHARSET), -1);
    }

    public static Entry create(long timestamp, final String data, final long entryId) {
        if (data == null || data.isEmpty()) {
            Log.d(tag, "data is empty.");
            return null;
        }
        if (data.length() > MAX_ENTRY_DATA_SIZE) {
            Log.d(tag, "bytes is too long.");
            return null;
        }
        return new Entry(timestamp, data, entryId);
    }
}
