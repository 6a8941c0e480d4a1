/*
 * Start event whose payload is the full device info map, merged with common fields.
 */
package com.linecorp.trackingservice.android.event;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StartEvent extends Event {

    private static final Type eventType = Type.START;

    public StartEvent(TrackingServiceContext c) {
        super(eventType, c);
    }

    @Override
    protected JSONObject toJsonObject() throws JSONException {
        // Keys from this map can be overwritten by the fixed fields serialize adds afterwards.
        return new JSONObject(deviceInfo.getDeviceInfo());
    }
}
