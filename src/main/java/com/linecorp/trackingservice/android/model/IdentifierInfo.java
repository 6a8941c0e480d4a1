/*
 * Holds user and device identifiers and turns them into a map with t-prefixed keys. A switch, once
 * turned on, clears the advertising id and forces ad limiting.
 */
package com.linecorp.trackingservice.android.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class IdentifierInfo {
    public String mid;
    public String userId;
    public String terminalId;
    public String advertisingId;
    public Boolean limitAdTrackingEnabled = false;
    public Boolean disableAdvertisingIdTracking = false;

    public Map<String, String> getIdentifierInfo() {
        // raw map: "ad_limit" holds a Boolean value
        Map info = new LinkedHashMap();
        info.put("tmid", mid);
        info.put("tuid", userId);
        info.put("ttid", terminalId);
        info.put("taid", advertisingId);

        // ad_limit appears only when limiting is on, so false is sent by omitting the key.
        if (limitAdTrackingEnabled) {
            info.put("ad_limit", limitAdTrackingEnabled);
        }
        return info;
    }

    public void setAdvertisingId(String advertisingId) {
        if (!disableAdvertisingIdTracking) {
            this.advertisingId = advertisingId;
        }
    }

    public void setLimitAdTrackingEnabled(boolean enabled) {
        if (!disableAdvertisingIdTracking) {
            this.limitAdTrackingEnabled = enabled;
        }
    }

    /**
     * After disabling with true, the two setters above are ignored, so the map keeps taid null and
     * ad_limit true; calling it with false restores neither old value.
     */
    public void disableAdvertisingIdTracking(boolean disabled) {
        disableAdvertisingIdTracking = disabled;
        if (disabled) {
            advertisingId = null;
            limitAdTrackingEnabled = true;
        }
    }
}
