/*
 * Sends Google Analytics screen views and events through one Tracker and keeps a rolling log of
 * recent sends. A singleton built on first use creates the tracker. Each send path checks its
 * inputs, sends the hit if the tracker exists, may show a debug toast, then records a text line
 * into a static queue. That queue is mirrored into a NeloHelper custom message and also read by
 * toInfoString. The nested GA class gives short static entry points that all go through the
 * singleton, and GAEvent bundles the category, action and optional label of one event.
 */
package com.linecorp.linemusic.android.framework;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Provides GA logging operations
 */
public class GAManager {
    public static final String TAG = "GAM";

    /**
     * Static, so toInfoString can read it without the singleton; the concurrent queue lets sends
     * from different threads add and trim without locking.
     */
    private static volatile ConcurrentLinkedQueue<String> recentEvents = new ConcurrentLinkedQueue<>();

    private final Context context = MusicApplication.getContext();
    /**
     * Stays null if initialize fails; sends then skip the hit but still toast and record.
     */
    private Tracker tracker;

    private GAManager() {
        initialize();
    }

    public static GAManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The fragment's GA screen name becomes the category and the label is null, so sending it
     * takes the two-part path.
     */
    public static GAEvent getGAEvent(final AbstractFragment fragment, final String action) {
        return new GAEvent(fragment.extractGAScreenName(), action);
    }

    public static GAEvent getGAEvent(final String category, final String action, final String label) {
        return new GAEvent(category, action, label);
    }

    /**
     * Every Throwable is swallowed so analytics setup cannot stop the app; the tracker id comes
     * from the manifest.
     */
    public void initialize() {
        try {
            final GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

            // dispatch period in seconds
            analytics.setLocalDispatchPeriod(10);
            tracker = analytics.newTracker(ManifestHelper.getGoogleAnalytics());
        } catch (Throwable th) {
            JavaUtils.eat(th);
        }
    }

    /**
     * Adds first, publishes all queued lines joined by newlines, then drops one entry if the size
     * passed 20. Example: the 21st record publishes 21 lines, and the poll removes the oldest so
     * 20 remain for the next call.
     */
    private void recordEvent(final String tag, final String message) {
        JavaUtils.log(tag, message);
        try {
            final String style = JavaUtils.logStyle(tag, message);
            recentEvents.add(style);
            final String infoMessage = JavaUtils.mergeNewLine(recentEvents.iterator());
            NeloHelper.putCustomMessage("lm_Last_GA_Events", infoMessage);

            if (20 < recentEvents.size()) {
                recentEvents.poll();
            }
        } catch (Exception e) { JavaUtils.eat(e); }
    }

    public void sendScreenName(final String screenName) {
        // Null or empty names are dropped before any hit, toast or record.
        if (TextUtils.isEmpty(screenName)) {
            return;
        }

        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        if (Environments.T_G) {
            showDebugToast("screenName: ", screenName);
        }

        recordEvent(TAG, screenName);
    }

    public void send(final String category, final String action) {
        // A null or empty category or action drops the event entirely.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action)) {
            return;
        }

        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        }

        if (Environments.T_G) {
            showDebugToast(category, action);
        }

        recordEvent(TAG, MessageUtils.format("{0}-{1}", category, action));
    }

    /**
     * Only category and action are checked; the label may be null and is passed through. The
     * record line joins all three with dashes, e.g. "Home-Tap-Play".
     */
    public void send(final String category, final String action, final String label) {
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action)) {
            return;
        }

        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }

        if (Environments.T_G) {
            showDebugToast(category, action, label);
        }

        recordEvent(TAG, MessageUtils.format("{0}-{1}-{2}", category, action, label));
    }

    public void send(final GAEvent event) {
        if (null == event) {
            return;
        }
        // A null or empty label routes to the two-argument send, so no label is set on the hit and
        // the record line has two parts.
        if (TextUtils.isEmpty(event.label)) {
            send(event.category, event.action);
        } else {
            send(event.category, event.action, event.label);
        }
    }

    /**
     * Joins the parts with newlines and none at the end, e.g. ("screenName: ", "Home") shows
     * "Home" under "screenName: "; null or empty input shows nothing.
     */
    private void showDebugToast(final String... messages) {
        final StringBuilder display = new StringBuilder();
        final int size = messages == null ? 0 : messages.length;
        for (int i = 0; i < size; i++) {
            display.append(messages[i]);

            if (i + 1 < size) {
                display.append("\n");
            }
        }

        final String message = display.toString();
        if(TextUtils.isEmpty(message)) {
            return;
        }

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Replaces the short duration given to makeText, so the toast stays up for the long
        // duration.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Builds "lm_Last_GA_Events=" followed by the queued lines; returns an empty string if
     * formatting throws.
     */
    public static String toInfoString() {
        String info = "";
        try {
            info = MessageUtils.format(Locale.US,
                    "{0}={1}",
                    "lm_Last_GA_Events",
                    JavaUtils.mergeNewLine(recentEvents.iterator()));
        } catch (Exception e) { JavaUtils.eat(e); }
        return info;
    }

    static final class InstanceHolder {
        static final GAManager instance = new GAManager();
    }

    /**
     * Google Analytics Proxy
     */
    public static final class GA {

        /**
         * Each proxy fetches the singleton, so the first call from anywhere creates the tracker.
         */
        public static void s(final String category, final String action) {
            GAManager.getInstance().send(category, action);
        }

        public static void s(final String category, final String action, final String label) {
            GAManager.getInstance().send(category, action, label);
        }

        public static void s(final GAEvent event) {
            GAManager.getInstance().send(event);
        }

        public static void s(final String screenName) {
            GAManager.getInstance().sendScreenName(screenName);
        }

        // The same sends under the names the screens call them by.
        public static void send(final String category, final String action) {
            s(category, action);
        }

        public static void send(final GAEvent event) {
            s(event);
        }

        public static void send(final String category, final String action, final String label) {
            s(category, action, label);
        }

        /**
         * Takes only category and action and forwards them the same way as send.
         */
        public static void send3(final String category, final String action) {
            s(category, action);
        }

        public static void sendScreenName(final String screenName) {
            s(screenName);
        }
    }

    public static final class GAEvent {
        public final String category;
        public final String action;
        public final String label;

        /**
         * All fields are null; sending it is dropped because the category is empty.
         */
        public GAEvent() {
            this(null, null, null);
        }

        public GAEvent(final String category, final String action) {
            this(category, action, null);
        }

        public GAEvent(final String category, final String action, final String label) {
            this.category = category;
            this.action = action;
            this.label = label;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("GAEvent{");
            sb.append("category='").append(category).append('\'');
            sb.append(", action='").append(action).append('\'');
            sb.append(", label='").append(label).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
