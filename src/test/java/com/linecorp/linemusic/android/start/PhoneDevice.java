package com.linecorp.linemusic.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Method;

/**
 * The host's part (start command and tests): what a phone that runs the app has and Robolectric's
 * device lacks. Its ANDROID_ID is there before the app starts (Robolectric calls this plugin, named
 * in META-INF/services, before it creates the Application); Google Play services and the Play
 * Store are installed, signed by Google, by {@link #installPlayServices}.
 */
public class PhoneDevice implements TestEnvironmentLifecyclePlugin {

    /**
     * Fixed, so every run and every test sees the same device id.
     */
    public static final String ANDROID_ID = "5f3c9a1e7b2d4c60";

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /** Google Play services and the Play Store, at the version the app's Play services library needs. */
    public static void installPlayServices(Application app) throws Exception {
        // Google's certificate, as the served play-services-basement holds it
        final java.lang.reflect.Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        // The field and method are not public in the library, so access has to be opened before
        // they are read.
        certificates.setAccessible(true);
        final Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        // The signature is built from the library's first certificate, so the installed packages
        // pass the library's own signature check.
        final Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        for (String name : new String[] {GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, "com.android.vending"}) {
            final PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The version code comes from the library itself, so the installed version is never
            // older than the one it requires.
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // The packages are marked enabled, since Play services on a phone counts as
            // unavailable when its package is disabled.
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }
}
