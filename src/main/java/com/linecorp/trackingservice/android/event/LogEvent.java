/*
 * Map-based log event; the three-argument form passes null for the JSON map.
 */
package com.linecorp.trackingservice.android.event;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import java.util.Map;

import unnamed.MapEvent;

/**
 * getAtomicInteger is not overridden here, unlike TraceEvent and AnonymousEvent.
 */
public class LogEvent extends MapEvent {

    private static final Type eventType = Type.LOG;

    public LogEvent(TrackingServiceContext c, String eventId, Map<String, String> eventMap) {
        this(c, eventId, eventMap, null);
    }

    public LogEvent(TrackingServiceContext c, String eventId, Map<String, String> eventMap, Map<String, String> eventJsonMap) {
        super(eventType, c, eventId, eventMap, eventJsonMap);
    }
}
