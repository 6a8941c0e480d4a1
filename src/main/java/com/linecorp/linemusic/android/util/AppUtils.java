/*
 * Static helpers that read app and device facts through the application context from
 * MusicApplication.getContext(). They cover package and process names, version and install data,
 * installed packages, intent resolution, shared libraries, power state and SDK-level checks. Most
 * PackageManager lookups catch every exception, pass it to JavaUtils.eat and return a default
 * instead: "" for strings, null, 0 or false. Failure values differ by method. getPackageName and
 * getProcessName return the literal strings "null" or "n/a" rather than null. toInfoString joins
 * several of these results into one multi-line report.
 */
package com.linecorp.linemusic.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils {
    public static final String LIBRARY_COM_GOOGLE_ANDROID_MAPS = "com.google.android.maps";

    public static final String TAG = "AppUtils";

    public static String getPackageName() {
        final Context context = MusicApplication.getContext();

        // Returns the four-character string "null", not a null reference, when no context exists,
        // so callers can always print or compare the result.
        return context != null ? context.getPackageName() : "null";
    }

    /**
     * Finds this process by matching android.os.Process.myPid() against the running process list.
     * It returns "null" when the context, the ActivityManager or the process list is missing or
     * empty, and "n/a" when no entry has this pid.
     */
    public static String getProcessName() {
        final Context context = MusicApplication.getContext();

        final int pid = android.os.Process.myPid();
        final ActivityManager manager = (context != null) ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
        final List<ActivityManager.RunningAppProcessInfo> processes = (manager != null) ? manager.getRunningAppProcesses() : null;
        if (processes == null || processes.isEmpty()) {
            return "null";
        }

        for (final ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }

        return "n/a";
    }

    /**
     * Returns "" when the lookup throws. A successful lookup returns packageInfo.versionName as
     * is.
     */
    public static String getVersionName() {
        final Context context = MusicApplication.getContext();

        final PackageManager pm = context.getPackageManager();
        String version = "";
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (final Exception e) {
            JavaUtils.eat(e);
        }

        return version;
    }

    /**
     * Returns null for an empty name or when getPackageInfo throws, for example when the package
     * is not installed.
     */
    public static String getVersionName(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        final PackageManager pm = MusicApplication.getContext().getPackageManager();
        String version = null;
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (final Exception e) {
            JavaUtils.eat(e);
        }

        return version;
    }

    /**
     * Returns 0 when the lookup throws.
     */
    public static int getVersionCode() {
        final Context context = MusicApplication.getContext();

        final PackageManager pm = context.getPackageManager();
        int version = 0;
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (final Exception e) {
            JavaUtils.eat(e);
        }

        return version;
    }


    /**
     * The width each version segment is padded to, not a count of segments.
     */
    private static final int MAX = 4;
    /**
     * Right-aligns each dot-separated segment to width MAX with spaces and then compares the
     * strings lexicographically, so shorter numbers sort lower. Example: "1.10" becomes "   1  10"
     * and "1.9" becomes "   1   9". At the third character of the second segment, '1' beats ' ',
     * so the result is positive. A version with fewer segments but an equal prefix compares lower.
     * Segments longer than MAX are not cut, so they break the alignment.
     */
    public static int compareVersion(String v1, String v2){
        v1 = padSegments(v1, ".", MAX);
        v2 = padSegments(v2, ".", MAX);
        return v1.compareTo(v2);
    }

    private static String padSegments(final String ver, final String delim, final int len){
        // Pattern.LITERAL makes the delimiter a plain character, so "." is not a regex wildcard.
        final String[] segs = Pattern.compile(delim, Pattern.LITERAL).split(ver);
        final StringBuilder builder = new StringBuilder();
        for(final String seg : segs) {
            builder.append(String.format("%" + len + "s", seg));
        }

        return builder.toString();
    }

    public static boolean isDebuggable() {
        // True only when the FLAG_DEBUGGABLE bit is set in this app's ApplicationInfo flags.
        return (((MusicApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) != 0);
    }

    /**
     * Returns "app" for the main process, whose name equals the package name ignoring case. It
     * returns "n/a" for an empty name. Any other name, including the sentinels from
     * getProcessName, is returned as is.
     */
    public static String getProcessInfo() {
        final String processName = getProcessName();
        if (TextUtils.isEmpty(processName)) {
            return "n/a";
        } else if (processName.equalsIgnoreCase(getPackageName())) {
            return "app";
        }

        return processName;
    }

    /**
     * Passes the firstInstallTime millisecond value through MessageUtils.raw. It returns "" when
     * the lookup throws.
     */
    public static String getFirstInstallTime() {
        final Context context = MusicApplication.getContext();

        final PackageManager pm = context.getPackageManager();
        String info = "";
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            info = MessageUtils.raw(packageInfo.firstInstallTime);
        } catch (final Exception e) {
            JavaUtils.eat(e);
        }

        return info;
    }

    /**
     * Same as getFirstInstallTime, but for lastUpdateTime.
     */
    public static String getLastUpdateTime() {
        final Context context = MusicApplication.getContext();

        final PackageManager pm = context.getPackageManager();
        String info = "";
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            info = MessageUtils.raw(packageInfo.lastUpdateTime);
        } catch (final Exception e) {
            JavaUtils.eat(e);
        }

        return info;
    }

    /**
     * True exactly when getPackageInfo returns without throwing. A missing package throws, which
     * is caught and gives false.
     */
    public static boolean isInstalledPackage(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        final PackageManager pm = MusicApplication.getContext().getPackageManager();
        boolean installed = false;
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (final Exception e) {
            JavaUtils.eat(e);
        }

        return installed;
    }

    /**
     * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY, meaning it
     * accepts CATEGORY_DEFAULT and so could be started with this intent. A null intent or any
     * exception gives false.
     */
    public static boolean isResolvedScheme(final Intent intent) {
        if (intent == null) {
            return false;
        }

        final PackageManager pm = MusicApplication.getContext().getPackageManager();

        boolean available = false;
        try {
            @SuppressLint("InlinedApi")
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                available = true;
            }
        } catch (final Exception e) {
            JavaUtils.eat(e);
        }

        return available;
    }
    public static boolean hasGoogleMapsLibrary(final Context context){
        return hasSystemSharedLibrary(context, LIBRARY_COM_GOOGLE_ANDROID_MAPS);
    }

    /**
     * Looks for an exact, case-sensitive match in the system's shared library names. It returns
     * false for an empty name or a null name array.
     */
    public static boolean hasSystemSharedLibrary(final Context context, final String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        final String[] systemSharedLibraryNames = context.getPackageManager().getSystemSharedLibraryNames();
        if (systemSharedLibraryNames == null) {
            return false;
        }

        for (final String lib : systemSharedLibraryNames) {
            if (name.equals(lib)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tri-state result: null when the context is null or the device is below API 23, otherwise the
     * PowerManager value.
     */
    @TargetApi(23)
    public static Boolean isDeviceIdleMode(final Context context) {
        if (context == null) {
            return null;
        }

        return (isMarshmallowOrHigher())
                ? ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode()
                : null;
    }

    /**
     * Same null convention as isDeviceIdleMode. Otherwise it asks whether this app's own package
     * is exempt from battery optimizations.
     */
    @TargetApi(23)
    public static Boolean isIgnoringBatteryOptimizations(final Context context) {
        if (context == null) {
            return null;
        }

        return (isMarshmallowOrHigher())
                ? ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(context.getPackageName())
                : null;
    }

    /**
     * Same null convention as isDeviceIdleMode: the API-23 gate also returns null below
     * Marshmallow.
     */
    @TargetApi(23)
    public static Boolean isPowerSaveMode(final Context context) {
        if (context == null) {
            return null;
        }

        // Power Save Mode는 Lollipop 이상부터 지원
        return (isMarshmallowOrHigher())
                ? ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()
                : null;
    }

    /**
     * Each version check is inclusive: it is true when SDK_INT is at or above the named version
     * code.
     */
    public static boolean isJellyBeanOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isJellyBeanMR1OrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isJellyBeanMR2OrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean isKitkatOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    public static boolean isKitkatWatchOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH);
    }

    public static boolean isLollipopOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isLollipopMR1OrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static boolean isMarshmallowOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public static boolean isNougatOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    public static boolean isNougatMR1OrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1);
    }

    public static boolean isOreoOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }

    public static boolean isOreoMR1OrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1);
    }

    public static boolean isPieOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    /**
     * Builds newline-separated key=value lines with Locale.US through MessageUtils.format. Any
     * exception from the helpers or the formatting makes the whole report "". The MusicLibrary
     * entry is a fixed literal, not read from the device.
     */
    public static String toInfoString() {
        String info = "";
        try {
            info = MessageUtils.format(Locale.US,
                    "PackageName={0}\n" +
                            "VersionName={1}\n" +
                            "VersionCode={2}\n" +
                            "FLAG_DEBUGGABLE={3}\n" +
                            "FirstInstallTime={4}\n" +
                            "LastUpdateTime={5}\n" +
                            "MusicLibrary={6}",
                    getPackageName(),
                    getVersionName(),
                    getVersionCode(),
                    isDebuggable(),
                    getFirstInstallTime(),
                    getLastUpdateTime(),
                    "2.3.0.0-SNAPSHOT");
        } catch (final Exception e) {
            JavaUtils.eat(e);
        }

        return info;
    }

}
