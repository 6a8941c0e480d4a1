/*
 * Records a named activity, normalized so the same name always produces the same payload.
 */
package com.linecorp.trackingservice.android.event;

import com.linecorp.trackingservice.android.TrackingServiceContext;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEvent extends Event {

    private static final Type eventType = Type.ACTIVITY;

    public final String activity;

    public ActivityEvent(TrackingServiceContext c, String activity) {
        super(eventType, c);
        // Trimmed and lowercased with the English locale, so the result does not change with the
        // device locale.
        this.activity = activity.trim().toLowerCase(Locale.ENGLISH);
    }

    @Override
    protected JSONObject toJsonObject() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("activity", activity);
        return data;
    }
}
