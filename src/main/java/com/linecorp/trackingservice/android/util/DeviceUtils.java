/*
 * Collects app, device, locale, carrier and network facts from Android's Context, Build, Locale
 * and TelephonyManager. Most getters are independent static reads, but getClientId keeps state by
 * storing its id in SharedPreferences on first use. Failures are handled in two ways. The
 * app-name, app-version, client-id and device-id getters wrap any exception in a RuntimeException.
 * getMNC, getMCC and getTerminalId swallow errors and return an empty string or null instead.
 */
package com.linecorp.trackingservice.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {
    
    private static final String logTag = DeviceUtils.class.getSimpleName();
    
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return (String)packageManager.getApplicationLabel(appInfo);
        } catch (Exception e) {
            throw new RuntimeException("failed to get getAppName", e);
        }
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return pkgInfo.versionName;
        } catch (Exception e) {
            throw new RuntimeException("failed to get getAppVersion", e);
        }
    }

    public static String getClientId(Context context, String appId) {
        try {
            String keyName = "TrackingService";
            String keyClient = "ClientID";

            // Mode 0 is MODE_PRIVATE; the stored id lasts until the app's data is cleared.
            SharedPreferences sp = context.getSharedPreferences(keyName, 0);
            String clientId = sp.getString(keyClient, "");
            if (clientId.isEmpty()) {
                // With no stored id and no appId, nothing is saved and null is returned.
                if (appId == null) {
                    return null;
                }
                // nameUUIDFromBytes makes an MD5-based name UUID, so the same appId always yields
                // the same id; with the dashes removed, the id is 32 hex digits.
                UUID clientUuid = UUID.nameUUIDFromBytes(appId.getBytes());
                clientId = clientUuid.toString().replaceAll("-", "");
                // commit writes synchronously, so the id is on disk before it is returned.
                sp.edit().putString("ClientID", clientId).commit();
                Log.d(logTag, "new Client ID : " + clientId);
            }
            return clientId;
        } catch (Exception e) {
            throw new RuntimeException("failed to get getClientId", e);
        }
    }

    public static String getDeviceId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = (androidId == null) ? "" : androidId;

            String serialNum = Build.SERIAL;
            // A serial of "unknown" is treated the same as a missing one.
            serialNum = (serialNum == null || serialNum.equals("unknown")) ? "" : serialNum;

            StringBuffer buf = new StringBuffer();
            buf.append(androidId);
            buf.append(serialNum);

            String seed = buf.toString();
            // Null comes back only when both parts are empty; otherwise the result is "n" followed
            // by 32 hex MD5 digits, 33 characters in all.
            if (seed.isEmpty()) {
                Log.d(logTag, "source string is empty.");
                return null;
            }
            return "n" + CryptoUtils.md5(seed);
        }
        catch (Exception ex) {
            throw new RuntimeException("failed to get getDeviceId", ex);
        }
    }

    public static String getUUID() {
        // A fresh random id on each call, 32 hex digits without dashes.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.MANUFACTURER;
    }

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        return (language == null) ? "" : language;
    }

    public final static String getLanguageByConfig(Context context) {
        Locale currentLocale = context.getResources().getConfiguration().locale;
        // Matched by country alone, so any language with country TW gives "zh_TW", and any with CN
        // gives "zh_CN".
        if (Locale.TAIWAN.getCountry().equals(currentLocale.getCountry())) {
            // ZH_TW
            return "zh_TW";
        }
        else if (Locale.CHINA.getCountry().equals(currentLocale.getCountry())) {
            // ZH_CN
            return "zh_CN";
        }
        else if (currentLocale.getLanguage().equalsIgnoreCase("pt")) {
            // Portuguese keeps its region
            return currentLocale.toString();
        }
        else {
            // Other locales drop the region, so en_US gives "en", whereas the Portuguese branch
            // keeps it, as in "pt_BR".
            return currentLocale.getLanguage();
        }
    }

    public static String getCountryCode() {
        // Upper-cased with English rules, so the result does not depend on the device locale, such
        // as Turkish dotless-i casing.
        String country = Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
        return (country == null) ? "" : country;
    }

    public static String getCountryCodeBySim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country code is returned upper-cased, so "jp" becomes "JP".
        String cc = tm.getSimCountryIso().toUpperCase(Locale.ENGLISH);
        return cc;
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = tm.getSimOperatorName();
        return carrier;
    }

    public static String getMNC(Context context) {
        String mnc = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperator();
            if (networkOperator != null && !networkOperator.isEmpty()) {
                // getNetworkOperator gives the MCC digits and then the MNC digits, so "310260"
                // gives MNC "260"; three characters give "", and fewer throw inside the try and
                // also leave "".
                mnc = networkOperator.substring(3);
            }
        }
        catch (Exception ignored) {
        }
        return mnc;
    }

    public static String getMCC(Context context) {
        String mcc = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperator();
            if (networkOperator != null && !networkOperator.isEmpty()) {
                // The first three digits are the MCC, so "310260" gives "310"; a shorter string
                // throws inside the try and leaves "".
                mcc = networkOperator.substring(0, 3);
            }
        }
        catch (Exception ignored) {
        }
        return mcc;
    }

    public static String getCountryCodeByConfig(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ENGLISH);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static File getWritableFilepath(Context context, String dirName, String filename) {
        // getDir creates the private directory if needed; the file itself is not created here.
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        return new File(dir, filename);
    }

    /**
     * Get Terminal unique ID from UUIDManager.
     * @param context
     * @return the terminal id, or null if it cannot be retrieved.
     */
    public static String getTerminalId(Context context) {
        try {
            return UUIDManager.get(context);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static String getModuleVersion() {
        return "1.7.0";
    }

    public static String getPlatformName() {
        return "ANDROID";
    }
}
