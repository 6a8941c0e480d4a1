package com.linecorp.linemusic.android.model;

import java.io.Serializable;

/**
 * Response containing a device list
 */
public class DeviceListResponse extends Response<DeviceList> implements Serializable {
    /**
     * Response typed to DeviceList, made Serializable with its own version UID.
     */
    private static final long serialVersionUID = 4468759681241982275L;
}
