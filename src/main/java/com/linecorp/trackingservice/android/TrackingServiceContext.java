/*
 * Holds process-wide identifiers and session values in one eagerly created instance that every
 * caller shares and passes to the event constructors. The identifiers are set once through init,
 * and TrackingService updates the session values on each resume. The fields are public, so callers
 * read and write them directly.
 */
package com.linecorp.trackingservice.android;

import com.linecorp.trackingservice.android.model.DeviceInfo;
import com.linecorp.trackingservice.android.model.IdentifierInfo;
import com.linecorp.trackingservice.android.util.DeviceUtils;
import com.linecorp.trackingservice.android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TrackingServiceContext {
    private static final String tag = TrackingServiceContext.class.getSimpleName();;
    private final static TrackingServiceContext instance = new TrackingServiceContext();

    public static TrackingServiceContext getInstance() {
        return instance;
    }

    public long sessionTime = 0L;
    public long startTime = 0L;
    public String clientId;
    public String deviceId;
    public String serviceId;
    public String sessionId;
    public DeviceInfo deviceInfo;
    public final IdentifierInfo identifierInfo;

    private TrackingServiceContext() {
        identifierInfo = new IdentifierInfo();
    }

    /**
     * Once all four values are non-null, later calls change nothing, so the first complete init
     * wins.
     */
    public void init(String clientId, String deviceId, String serviceId, DeviceInfo deviceInfo) {
        if (validate()) {
            Log.d(tag, "tracking service context is already initialized");
            return;
        }

        this.clientId = clientId;
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.deviceInfo = deviceInfo;
    }

    public void resetSessionTime() {
        sessionTime = System.currentTimeMillis();
    }

    public void updateSessionId() {
        sessionId = DeviceUtils.getUUID();
    }

    /**
     * startTime starts at 0, so this becomes true only after a start event sets a positive
     * timestamp.
     */
    public boolean isStarted() {
        return startTime > 0;
    }

    public boolean validate() {
        return  deviceId != null
            && clientId != null
            && serviceId != null
            && deviceInfo != null;
    }

    /**
     * LinkedHashMap keeps insertion order. Device and identifier entries come last and replace
     * earlier pairs with the same key. Any failure, such as deviceInfo still being null before
     * init, is swallowed and nothing more is printed.
     */
    public void dumpContextInfo() {
        try {
            Map<String, String> pairs = new LinkedHashMap<>();
            pairs.put("deviceId", deviceId);
            pairs.put("clientId", clientId);
            pairs.put("serviceId", serviceId);
            pairs.put("startTime", String.valueOf(startTime));
            pairs.put("sessionTime", String.valueOf(sessionTime));
            pairs.putAll(deviceInfo.getDeviceInfo());
            pairs.putAll(identifierInfo.getIdentifierInfo());

            Log.d(tag, "----------- TrackingService Info -----------");
            for (Map.Entry<String, String> entry : pairs.entrySet()) {

                Log.d(tag, String.format("%-15s : %s", entry.getKey(), entry.getValue()));
            }
        } catch (Exception e) {
        }
    }
}
