/*
 * Holds the process-wide deployment phase and maps it to a server base URL, plus the fixed event
 * and error paths.
 */
package unnamed;

import com.linecorp.trackingservice.android.TrackingServicePhase;

public class PhaseConfig {
	/**
	 * Volatile so a phase set on one thread is seen by every reader; starts as RELEASE.
	 */
	public static volatile TrackingServicePhase phase = TrackingServicePhase.RELEASE;

    public static void setPhase(TrackingServicePhase phase) {
        PhaseConfig.phase = phase;
    }

    public static String getPhaseName() {
        return phase.getName();
    }

    public static Boolean isNonRelease() {
        return (phase != TrackingServicePhase.RELEASE);
    }

    /**
     * Any phase without its own case, RELEASE included, falls to the default URL.
     */
    public static String getServerUrl() {
        switch (phase) {
            case LOCAL:
                return "http://127.0.0.1:20080";
            case ALPHA:
                return "http://alpha.events.example";
            case BETA:
                return "https://beta.events.example";
            case RC:
                return "https://rc.events.example";
            default:
                return "https://events.example";
        }
    }

    public static String getEventPath() {
        return "/event";
    }

    public static String getErrorPath() {
        return "/error";
    }
}
