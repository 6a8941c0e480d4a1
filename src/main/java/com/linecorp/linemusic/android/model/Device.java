package com.linecorp.linemusic.android.model;

import com.google.api.client.util.Key;

/**
 * Device registered to a user's account
 */
public class Device extends BaseModel {
    /** Device list sequence **/
    public int seq = -2;
    /** Registered time **/
    @Key
    public long created;
    /** Device ID registered **/
    @Key
    public String deviceId;
    /** Device Name registered **/
    @Key
    public String deviceName;

    public boolean isCurrent;
    public boolean isDisabled;

    /**
     * A device counts as registered only once the server sends a positive creation time.
     */
    public boolean isRegistered() {
        return created > 0;
    }

    @Override
    public String toString() {
        return "Device{" +
                "created=" + created +
                ", deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
