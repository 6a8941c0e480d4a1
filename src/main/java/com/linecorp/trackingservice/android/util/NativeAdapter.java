/*
 * Loads a native library once, when the class is first initialised, and records whether that
 * worked; isLoaded reports the result. Calling getSeed or getKey after a failed load ends in
 * UnsatisfiedLinkError.
 */
package com.linecorp.trackingservice.android.util;

public final class NativeAdapter {

    private static final String tag = NativeAdapter.class.getSimpleName();
    private static boolean loaded = false;

    static {
        try {
            System.loadLibrary("line-game-growthy-android");
            loaded = true;

        } catch (Error e) {
            loaded = false;
            Log.d(tag, e.getMessage());
        } catch (Exception e) {
            loaded = false;
            Log.d(tag, e.getMessage());
        }
    }

    private NativeAdapter() {}

    public static boolean isLoaded() {
        Log.d(tag, "Loaded : " + loaded);
        return loaded;
    }

    public final static native byte[] getSeed();

    public final static native String getKey();
}
