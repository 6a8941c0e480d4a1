/*
 * Analytics controller that forwards screen views and click events to the tracking service as
 * string maps and, when Environments.T_T is set, also shows each sent payload as a toast. The
 * single instance initializes the tracking service in its constructor, so that happens on the
 * first getInstance call; setDeviceId and setLineId then pass user identifiers to it.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.trackingservice.android.TrackingService;
import com.linecorp.trackingservice.android.TrackingServicePhase;

import java.util.HashMap;
import java.util.Map;

public class ToastTracker implements AnalysisManager.Controller {

    static final class InstanceHolder {
        static final ToastTracker instance = new ToastTracker();
    }

    public static ToastTracker getInstance() {
        return InstanceHolder.instance;
    }

    private ToastTracker() {
        final Context context = MusicApplication.getContext();

        // Service id and phase come from the manifest; the phase text is turned into a
        // TrackingServicePhase by safetyValueOf.
        final String serviceId = ManifestHelper.getTrackingServiceId();
        final String phase = ManifestHelper.getTrackingServicePhase();
        JavaUtils.print("LineTrackingServiceManager",
                "initialize() - serviceId: {0}, phase: {1}", serviceId, phase);

        // Initialization failures of these three kinds are swallowed so constructing the singleton
        // never throws them; later tracking calls then run without a successful init.
        try {
            TrackingService.init(context, serviceId, TrackingServicePhase.safetyValueOf(phase), null);
        } catch (NullPointerException e) {
            JavaUtils.eat(e);
        } catch (IllegalArgumentException e) {
            JavaUtils.eat(e);
        } catch (IllegalStateException e) {
            JavaUtils.eat(e);
        }
    }

    @Override
    public void setDeviceId(@NonNull String deviceId) {
        TrackingService.setUserID(deviceId);
    }

    @Override
    public void setLineId(@NonNull String lineId) {
        TrackingService.setMID(lineId);
    }

    /**
     * Both overloads defer entirely to isFilled on the argument.
     */
    @Override
    public boolean isTrigger(@NonNull AnalysisManager.ScreenName screenName) {
        return screenName.isFilled();
    }

    @Override
    public boolean isTrigger(@NonNull AnalysisManager.Event event) {
        return event.isFilled();
    }

    @Override
    public void sendScreenName(@NonNull AnalysisManager.ScreenName screenName, @Nullable String referrerName) {
        // Put order sets precedence: a "screenName" key in the parameter map overrides the name,
        // and a non-empty referrerName overrides any "referrer" parameter.
        final Map<String, String> params = new HashMap<>();
        params.put("screenName", screenName.name);

        final Map<String, String> parameter = screenName.getParameter();
        if (parameter != null && !parameter.isEmpty()) {
            params.putAll(parameter);
        }

        if (!TextUtils.isEmpty(referrerName)) {
            params.put("referrer", referrerName);
        }

        TrackingService.logEvent("linemusicjp.screenview", params);

        // The toast shows the parameter map only when it has entries, matching what was merged
        // into params.
        if (parameter != null && !parameter.isEmpty()) {
            showToast("[TS] screenName", screenName.name, ", par", parameter.toString());
        } else {
            showToast("[TS] screenName", screenName.name);
        }
    }

    @Override
    public void sendEvent(@NonNull AnalysisManager.Event event, @Nullable AnalysisManager.ScreenName referrerName) {
        // The referring screen is added only when filled; "category" and "clickTarget" go in
        // before the parameter map, so parameter entries with those keys replace them.
        final Map<String, String> params = new HashMap<>();
        if (referrerName != null && referrerName.isFilled()) {
            params.put("screenName", referrerName.name);
        }

        params.put("category", event.category);
        params.put("clickTarget", event.action);

        final Map<String, String> parameter = event.getParameter();
        if (parameter != null && !parameter.isEmpty()) {
            params.putAll(parameter);
        }

        TrackingService.logEvent("linemusicjp.click", params);

        if (parameter != null && !parameter.isEmpty()) {
            showToast("[TS] cat", event.category, ", cli", event.action, ", par", parameter.toString());
        } else {
            showToast("[TS] cat", event.category, ", cli", event.action);
        }
    }

    private void showToast(final String... messages) {
        // Does nothing unless Environments.T_T is true, and skips an empty joined message; the
        // tracking call has already happened by then.
        if (!Environments.T_T) {
            return;
        }

        final String message = MessageUtils.join(": ", messages);
        if (TextUtils.isEmpty(message)) {
            return;
        }

        ToastHelper.show(message);
    }
}
