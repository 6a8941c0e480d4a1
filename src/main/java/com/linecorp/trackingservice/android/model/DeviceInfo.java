/*
 * Captures app, platform, locale, carrier and hardware details once from the Android context and
 * DeviceUtils, and returns them as string maps with short keys.
 */
package com.linecorp.trackingservice.android.model;

import android.content.Context;

import com.linecorp.trackingservice.android.util.DeviceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceInfo {
    public final String appName;
    public final String appVersion;
    public final String platformName;
    public final String platformVersion;
    public final String moduleVersion;
    public final String language;
    public final String countryCode;
    public final String mcc;
    public final String mnc;
    public final String model;
    public final String brand;

    /**
     * Every field is read here, so later changes to locale or carrier are not seen until a new
     * instance is built.
     */
    public DeviceInfo(final Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }

        this.appName = DeviceUtils.getAppName(context);
        this.appVersion = DeviceUtils.getAppVersion(context);
        this.platformName = DeviceUtils.getPlatformName();
        this.platformVersion = DeviceUtils.getPlatformVersion();
        this.moduleVersion = DeviceUtils.getModuleVersion();
        this.language = DeviceUtils.getLanguage();
        this.countryCode = DeviceUtils.getCountryCode();
        this.mcc = DeviceUtils.getMCC(context);
        this.mnc = DeviceUtils.getMNC(context);
        this.model = DeviceUtils.getModel();
        this.brand = DeviceUtils.getBrand();
    }

    /**
     * Returns a new map of all eleven fields in a fixed insertion order; Logger copies it to the
     * start of each upload body.
     */
    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("aName", this.appName);
        info.put("aVer", this.appVersion);
        info.put("pName", this.platformName);
        info.put("pVer", this.platformVersion);
        info.put("mVer", this.moduleVersion);
        info.put("lang", this.language);
        info.put("c", this.countryCode);
        info.put("mcc", this.mcc);
        info.put("mnc", this.mnc);
        info.put("model", this.model);
        info.put("brand", this.brand);
        return info;
    }

    /**
     * A subset of getDeviceInfo with the same keys and values: aVer, pVer, mVer and c, in that
     * order.
     */
    public Map<String, String> getVersionInfo() {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("aVer", this.appVersion);
        info.put("pVer", this.platformVersion);
        info.put("mVer", this.moduleVersion);
        info.put("c", this.countryCode);
        return info;
    }
}
