/*
 * Signals a change of user, carrying only the common fields added by serialize.
 */
package com.linecorp.trackingservice.android.event;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserEvent extends Event {

    private static final Type eventType = Type.CHANGE_USER;

    public ChangeUserEvent(TrackingServiceContext c) {
        super(eventType, c);
    }

    @Override
    protected JSONObject toJsonObject() throws JSONException {
        // Empty payload; everything comes from the base serialize.
        return new JSONObject();
    }
}
