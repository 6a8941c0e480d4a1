/*
 * Wraps the LINE tracking library's static calls: initialize sets it up with a service id and
 * phase read from the manifest, setId passes on user identifiers, and the singleton's resume and
 * pause methods forward app lifecycle changes. The class keeps no state of its own.
 */
package com.linecorp.linemusic.android.framework;

import android.content.Context;
import android.text.TextUtils;

import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.trackingservice.android.TrackingService;
import com.linecorp.trackingservice.android.TrackingServicePhase;

public final class LineTrackingService {
    public static final String TAG = "LineTrackingService";

    private LineTrackingService() {
        /* do nothing */
    }

    public static void initialize(final Context context) {
        final String serviceId = ManifestHelper.getTrackingServiceId();
        final String srcPhase = ManifestHelper.getTrackingServicePhase();
        // The manifest phase string is converted by the library's safetyValueOf; both the raw and
        // converted values are logged so they can be compared.
        final TrackingServicePhase phase = TrackingServicePhase.safetyValueOf(srcPhase);
        JavaUtils.log(TAG, "initialize() - serviceId: {0}, phase: {1}/{2}", serviceId, srcPhase, phase);

        TrackingService.init(context,
                serviceId,
                phase,
                null);
    }

    /**
     * Each id is sent only when non-empty and in its own try block, so a failure setting mid does
     * not stop userId from being set.
     */
    public static void setId(final String mid, final String userId) {
        if (!TextUtils.isEmpty(mid)) {
            try {
                TrackingService.setMID(mid);
            } catch (Exception e) { /* do nothing */ }
        }

        if (!TextUtils.isEmpty(userId)) {
            try {
                TrackingService.setUserID(userId);
            } catch (Exception e) { /* do nothing */ }
        }
    }

    public static LineTrackingService getInstance() {
        return InstanceHolder.instance;
    }

    public void requestAppResume() {
        TrackingService.onAppResume();
    }

    public void requestAppPause() {
        TrackingService.onAppPause();
    }

    static final class InstanceHolder {
        static final LineTrackingService instance = new LineTrackingService();
    }
}
