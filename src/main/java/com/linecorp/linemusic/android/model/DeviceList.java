package com.linecorp.linemusic.android.model;

import com.google.api.client.util.Key;

import java.util.ArrayList;

/**
 * Devices registered to a user's account
 */
public class DeviceList {

    @Key
    public int addCount;
    @Key
    public int delCount;
    @Key
    public ArrayList<Device> deviceList;

}
