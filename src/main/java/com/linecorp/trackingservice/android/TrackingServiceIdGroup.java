/*
 * An immutable group of client, device and service ids, built by TrackingService.getIdGroup from
 * the shared context.
 */
package com.linecorp.trackingservice.android;

public class TrackingServiceIdGroup {
    public final String clientId;
    public final String deviceId;
    public final String serviceId;

    public TrackingServiceIdGroup(String clientId, String deviceId, String serviceId) {
        this.clientId = clientId;
        this.deviceId = deviceId;
        this.serviceId = serviceId;
    }
}
