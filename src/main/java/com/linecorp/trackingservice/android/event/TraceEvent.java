/*
 * Map-based trace event with its own sequence counter, so trace seq values are numbered separately
 * from other events.
 */
package com.linecorp.trackingservice.android.event;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.MapEvent;

public class TraceEvent extends MapEvent {

    private static final Type eventType = Type.TRACE;
    private static final AtomicInteger traceSequenceCounter = new AtomicInteger();

    public TraceEvent(TrackingServiceContext c, String eventId, Map<String, String> eventMap) {
        // Uses the four-argument MapEvent constructor, with no JSON map.
        super(eventType, c, eventId, eventMap);
    }

    @Override
    protected AtomicInteger getAtomicInteger() {
        return traceSequenceCounter;
    }
}
