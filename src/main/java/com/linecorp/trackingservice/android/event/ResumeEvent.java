/*
 * Marks a resume with an empty payload; its static type hides the inherited field but holds the
 * same value.
 */
package com.linecorp.trackingservice.android.event;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeEvent extends Event {

    public static final Type type = Type.RESUME;

    public ResumeEvent(TrackingServiceContext c) {
        super(type, c);
    }

    @Override
    protected JSONObject toJsonObject() throws JSONException {
        return new JSONObject();
    }
}
