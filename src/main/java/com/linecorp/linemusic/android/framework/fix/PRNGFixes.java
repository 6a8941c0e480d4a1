package com.linecorp.linemusic.android.framework.fix;

import android.os.Build;

/**
 * Fixes for the weak seeding of the default SecureRandom (OpenSSL PRNG) on Android 4.1 to 4.3
 * (API 16 to 18). Later releases seed it from /dev/urandom themselves, so on them, and so on
 * every release this app runs on (minSdkVersion 21), apply() leaves the providers as they are.
 */
public final class PRNGFixes {

    private static final int VERSION_CODE_JELLY_BEAN = 16;
    private static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;

    /**
     * Static methods only; no instances.
     */
    private PRNGFixes() {
    }

    /**
     * Applies the fixes where the platform needs them. Safe to call more than once.
     *
     * @throws SecurityException on an affected release, because this build has no replacement
     *                           provider: the app must not run with the weak generator.
     */
    public static void apply() {
        // Throws instead of patching, so an affected device never runs on the weak generator.
        if (isAffected(Build.VERSION.SDK_INT)) {
            throw new SecurityException("No fix for the OpenSSL PRNG of API " + Build.VERSION.SDK_INT);
        }
    }

    /**
     * The range is inclusive: 16, 17 and 18 are affected, while 15 and 19 are not.
     */
    static boolean isAffected(int sdkInt) {
        return sdkInt >= VERSION_CODE_JELLY_BEAN && sdkInt <= VERSION_CODE_JELLY_BEAN_MR2;
    }
}
