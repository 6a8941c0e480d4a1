/*
 * Base for tracking events: it captures time, session, identifier and device data from the context
 * at construction, and serialize turns these plus the subclass payload into UTF-8 JSON bytes.
 * Subclasses supply toJsonObject and may swap in their own sequence counter through
 * getAtomicInteger.
 */
package com.linecorp.trackingservice.android.event;

import com.linecorp.trackingservice.android.TrackingServiceContext;
import com.linecorp.trackingservice.android.model.DeviceInfo;
import com.linecorp.trackingservice.android.model.IdentifierInfo;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event {

    public static final Charset CHARSET = Charset.forName("utf-8");

    private static final AtomicInteger sequenceCounter = new AtomicInteger();

    public final Type type;
    public final long timestamp;
    public final long startTime;
    public final long sessionTime;

    public final IdentifierInfo identifierInfo;
    public final DeviceInfo deviceInfo;

    protected int sequence;

    protected Event(Type type, TrackingServiceContext c) {
        this.type = type;
        this.timestamp = System.currentTimeMillis();
        // A non-positive context start time falls back to this event's own timestamp.
        this.startTime = c.startTime > 0 ? c.startTime : timestamp;
        this.sessionTime = c.sessionTime;
        this.identifierInfo = c.identifierInfo;
        this.deviceInfo = c.deviceInfo;
        // -1 marks that no sequence number has been taken yet.
        sequence = -1;
    }

    protected AtomicInteger getAtomicInteger() {
        return sequenceCounter;
    }

    /**
     * Builds the JSON in this order: subclass payload, fixed fields, then identifier and version
     * entries, so on duplicate keys the later put wins. Returns null on JSONException.
     */
    public synchronized byte[] serialize() {

        boolean rollback = false;

        try {
            JSONObject object = toJsonObject();
            object.put("type", type.code);
            object.put("timestamp", timestamp);
            object.put("startTime", startTime);
            object.put("sessionTime", sessionTime);

            Map<String, String> map = identifierInfo.getIdentifierInfo();
            // Version entries overwrite identifier entries that share a key.
            map.putAll(deviceInfo.getVersionInfo());

            for (Map.Entry<String, String> data : map.entrySet()) {
                object.put(data.getKey(), data.getValue());
            }

            // The counter advances only on the first successful call; a later call reuses the
            // stored value.
            if (sequence < 0) {
                sequence = getAtomicInteger().incrementAndGet();
                rollback = true;
            }

            object.put("seq", sequence);

            return object.toString().getBytes(CHARSET);

        } catch (JSONException e) {
            if (rollback) {
                getAtomicInteger().decrementAndGet();
            }
            return null;
        }
    }

    /**
     * True for every type except START and PAUSE.
     */
    public boolean isImmediately() {
        switch (type) {
            case RESUME:
            case ACTIVITY:
            case CHANGE_USER:
            case LOG:
            case TRACE:
            case ANONYMOUS:
                return true;
            default:
                return false;
        }
    }

    protected abstract JSONObject toJsonObject() throws JSONException;

    public enum Type {
        START("S"),
        RESUME("R"),
        PAUSE("P"),
        ACTIVITY("A"),
        CHANGE_USER("C"),

        LOG("L"),
        TRACE("T"),
        ANONYMOUS("X");

        /**
         * Single-letter code written under "type" in the serialized JSON.
         */
        public final String code;

        Type(String code) {
            this.code = code;
        }
    }
}
