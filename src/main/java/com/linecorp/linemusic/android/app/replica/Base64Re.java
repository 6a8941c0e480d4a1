package com.linecorp.linemusic.android.app.replica;

import android.util.Base64;

/**
 * Base64 as android.util.Base64 does it; the flags are android.util.Base64's (2 = NO_WRAP).
 */
public class Base64Re {

    /**
     * Returns android.util.Base64's result unchanged.
     */
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
