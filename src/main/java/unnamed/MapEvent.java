/*
 * An Event whose name is normalized and whose optional string maps are written as nested JSON
 * objects.
 */
package unnamed;

import com.linecorp.trackingservice.android.TrackingServiceContext;
import com.linecorp.trackingservice.android.event.Event;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MapEvent extends Event {
	public final String eventName;
	private final Map<String, String> params;
    private final Map<String, String> extra;
    
    protected MapEvent(Type type, TrackingServiceContext context, String eventName, Map<String, String> params) {
    	this(type, context, eventName, params, null);
    }
    
    protected MapEvent(Type type, TrackingServiceContext context, String eventName, Map<String, String> params, Map<String, String> extra) {
    	super(type, context);
        
    	// A null name becomes an empty string; other names are trimmed and lowercased with the
    	// English locale, so " Purchase " becomes "purchase" on any device.
    	this.eventName = eventName == null ? "" : eventName.trim().toLowerCase(Locale.ENGLISH);
        this.params = params;
        this.extra = extra;
    }
    
	@Override
	public JSONObject toJsonObject() throws JSONException {
        final JSONObject jsonEvent = new JSONObject();
        jsonEvent.put("eventName", eventName);
        if (params != null && !params.isEmpty()) {
            final JSONObject jsonParams = new JSONObject(params);
            jsonEvent.put("eventParams", jsonParams);
        }
		if (extra != null && !extra.isEmpty()) {
			final JSONObject jsonExtra = new JSONObject(extra);
			jsonEvent.put("extra", jsonExtra);
		}
		return jsonEvent;
	}
}
