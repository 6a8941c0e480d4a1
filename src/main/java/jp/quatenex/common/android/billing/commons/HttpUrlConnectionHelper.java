/*
 * Builds an Android-style User-Agent string from an app name, the installed version name, the OS
 * release, the configured locale, the device model and the build id. getCachedUserAgent computes
 * it once through makeUserAgent and returns the stored value afterwards. makeUserAgent gathers the
 * package and resource data, and formatUserAgent only assembles the text.
 */
package jp.quatenex.common.android.billing.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class HttpUrlConnectionHelper {

    /**
     * volatile so a value stored by one thread is seen by others; once set, it is returned for any
     * later non-empty app name, even a different one.
     */
    private static volatile String cachedUserAgent;

    public static String getCachedUserAgent(Context context, String userAgent) {

        // An empty app name yields an empty string and leaves the cache untouched.
        if (StringUtils.isEmpty(userAgent)) {
            return "";
        }

        if (cachedUserAgent != null) {
            return cachedUserAgent;
        }

        cachedUserAgent = makeUserAgent(context, userAgent);
        return cachedUserAgent;
    }

    public static String makeUserAgent(Context context, String userAgent) {

        if (StringUtils.isEmpty(userAgent)) {
            return "";
        }

        // User-Agent:
        // App/1.0 (Linux; U; Android 2.2; ko-KR; model; Build/id)
        final String versionName;

        final Resources resources = context.getResources();
        final Locale locale = resources.getConfiguration().locale;
        // Stays "1.0" when the package lookup throws, because the empty catch below lets the
        // header still be built.
        String name = "1.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            name = packageInfo.versionName;
        } catch (Exception e) {
        }
        versionName = name;
        return formatUserAgent(userAgent, versionName, Build.VERSION.RELEASE, locale, Build.MODEL,
                Build.ID);
    }

    static String formatUserAgent(final String appName, final String appVerName,
            final String androidVersion, final Locale locale, final String buildModel,
            final String buildId) {

        // App/1.0 (Linux; U; Android 2.2; ko-KR; model; Build/id)
        final StringBuilder sb = new StringBuilder(128);
        // Example: app Shop, version 2.3, release 13, locale ja_JP, model X1, build AB12 gives
        // "Shop/2.3 (Linux; U; Android 13; ja-JP; X1 Build/AB12)"; a locale without a country
        // gives "ja-".
        sb.append(appName).append('/').append(appVerName).append(" (Linux; U; Android ")
                .append(androidVersion).append("; ").append(locale.getLanguage()).append('-')
                .append(locale.getCountry()).append("; ").append(buildModel).append(" Build/")
                .append(buildId).append(')');

        return sb.toString();
    }

}
