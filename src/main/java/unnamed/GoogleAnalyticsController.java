/*
 * Forwards AnalysisManager screen views and events to Google Analytics through one tracker. The
 * instance is created on the first getInstance call through SingletonHolder, and its constructor
 * configures the tracker. If that setup throws, the tracker stays null and every send returns
 * without doing anything. Each sent hit is echoed as a toast only when Environments.T_G is set.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

public class GoogleAnalyticsController implements AnalysisManager.Controller {
    public static GoogleAnalyticsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null when the constructor failed; both send methods check for this first.
     */
    private Tracker tracker;

    private GoogleAnalyticsController() {
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(MusicApplication.getContext());
            // The library reads the dispatch period in seconds and the sample rate as a
            // percentage, so queued hits go out every 10 seconds and about 2 percent of clients
            // are sampled.
            analytics.setLocalDispatchPeriod(10);
            tracker = analytics.newTracker(ManifestHelper.getGoogleAnalytics());
            tracker.setSampleRate(2);
        }
        catch (Throwable t) {
            JavaUtils.eat(t);
        }
    }

    @Override public boolean isTrigger(@NonNull AnalysisManager.ScreenName screenName) {
        // Only screen names and events that report themselves as filled are treated as triggers.
        return screenName.isFilled();
    }

    @Override public boolean isTrigger(@NonNull AnalysisManager.Event event) {
        return event.isFilled();
    }

    @Override public void sendScreenName(@NonNull AnalysisManager.ScreenName screenName, @Nullable String lastScreenName) {
        if (tracker == null) {
            return;
        }

        // The screen name is set on the tracker before the view hit is built, so the hit carries
        // that name.
        tracker.setScreenName(screenName.name);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        showDebugToast("[GA] screenName", screenName.name);
    }

    @Override public void sendEvent(@NonNull AnalysisManager.Event event, @Nullable AnalysisManager.ScreenName screenName) {
        if (tracker == null) {
            return;
        }

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(event.category).setAction(event.action).setLabel(event.label).build());

        showDebugToast("[GA] cat", event.category, ", act", event.action, ", lab", event.label);
    }

    @Override public void setDeviceId(@NonNull String deviceId) {
    }

    @Override public void setLineId(@NonNull String lineId) {
    }

    private void showDebugToast(String... strings) {
        // Without the T_G flag no toast is shown at all.
        if (!Environments.T_G) {
            return;
        }

        String string = MessageUtils.join(": ", strings);
        // An empty joined text produces no toast.
        if (TextUtils.isEmpty(string)) {
            return;
        }

        ToastHelper.show(string);
    }

    /**
     * The class loader initializes this holder once, on the first getInstance call, which creates
     * the single instance.
     */
    static final class SingletonHolder {
        static final GoogleAnalyticsController INSTANCE = new GoogleAnalyticsController();
    }
}
