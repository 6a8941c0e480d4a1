/*
 * Event for anonymous tracking that keeps its own sequence counter and serializes without
 * identifier info or sessionTime, adding the session ID and platform name instead.
 */
package com.linecorp.trackingservice.android.event;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MapEvent;

public class AnonymousEvent extends MapEvent {

    private static final Type eventType = Type.ANONYMOUS;
    /**
     * Separate from the base counter, so anonymous seq values form their own series starting at 1.
     */
    private static final AtomicInteger anonymousSequenceCounter = new AtomicInteger();

    public final String sessionId;

    public AnonymousEvent(TrackingServiceContext c, String eventId, Map<String, String> eventMap) {
        this(c, eventId, eventMap, null);
    }

    public AnonymousEvent(TrackingServiceContext c, String eventId, Map<String, String> eventMap, Map<String, String> eventJsonMap) {
        super(eventType, c, eventId, eventMap, eventJsonMap);
        // Captured at construction, so later session changes do not affect this event.
        this.sessionId = c.sessionId;
    }

    @Override
    protected AtomicInteger getAtomicInteger() {
        return anonymousSequenceCounter;
    }

    @Override
    public synchronized byte[] serialize() {

        boolean rollback = false;

        try {
            JSONObject object = toJsonObject();
            object.put("type", eventType.code);
            object.put("timestamp", timestamp);
            object.put("startTime", startTime);
            object.put("sessionId", sessionId);

            // Only version info is merged here; the identifier map used by the base class is left
            // out.
            for (Map.Entry<String, String> version : deviceInfo.getVersionInfo().entrySet()) {
                object.put(version.getKey(), version.getValue());
            }

            // Assigned once; later calls reuse it, so reserializing keeps the same seq.
            if (sequence < 0) {
                sequence = getAtomicInteger().incrementAndGet();
                rollback = true;
            }

            object.put("seq", sequence);
            object.put("pName", deviceInfo.platformName);

            return object.toString().getBytes(CHARSET);

        } catch (JSONException e) {
            // Steps the counter back only when this call advanced it.
            if (rollback) {
                getAtomicInteger().decrementAndGet();
            }
            return null;
        }
    }
}
