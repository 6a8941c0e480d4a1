/*
 * Lists the deployment phases, each carrying a lower-case name.
 */
package com.linecorp.trackingservice.android;

import java.util.Locale;

public enum TrackingServicePhase {
    LOCAL("local"),
    ALPHA("alpha"),
    BETA("beta"),
    RC("rc"),
    RELEASE("release"),
    ;

    /**
     * Matching ignores case, so "beta" gives BETA; a null or unknown name falls back to RELEASE.
     */
    public static TrackingServicePhase safetyValueOf(String name) {
        try {
            return TrackingServicePhase.valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (Exception e) {
        }
        return RELEASE;
    }

    private final String name;

    TrackingServicePhase(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
