/*
 * Provides the library's static entry points on top of one instance that init creates. Public
 * calls validate their arguments and update shared identifiers and session values on the
 * TrackingServiceContext singleton. Each call becomes an event handed to the dispatcher, which is
 * built together with the delivery component. Resume starts the logger, delivery and dispatcher,
 * and pause stops them. Event calls made before init fail inside their own try blocks and are only
 * logged. Argument checks throw only when PhaseConfig reports a non-release phase; otherwise they
 * log and return.
 */
package com.linecorp.trackingservice.android;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.linecorp.trackingservice.android.event.ActivityEvent;
import com.linecorp.trackingservice.android.event.AnonymousEvent;
import com.linecorp.trackingservice.android.event.ChangeUserEvent;
import com.linecorp.trackingservice.android.event.Event;
import com.linecorp.trackingservice.android.event.LogEvent;
import com.linecorp.trackingservice.android.event.PauseEvent;
import com.linecorp.trackingservice.android.event.ResumeEvent;
import com.linecorp.trackingservice.android.event.StartEvent;
import com.linecorp.trackingservice.android.event.TraceEvent;
import com.linecorp.trackingservice.android.log.Logger;
import com.linecorp.trackingservice.android.model.DeviceInfo;
import com.linecorp.trackingservice.android.network.HttpURLConnectionClient;
import com.linecorp.trackingservice.android.network.TrackingServiceNetworkClient;
import com.linecorp.trackingservice.android.util.DeviceUtils;
import com.linecorp.trackingservice.android.util.Log;

import java.util.Locale;
import java.util.Map;

import unnamed.EventDelivery;
import unnamed.EventDispatcher;
import unnamed.PhaseConfig;

public class TrackingService {

    /**
     * Thrown by ensureInitialized. Every caller here catches it, so it only ever appears as a log
     * line.
     */
    public static class TrackingServiceNotInitializedException extends RuntimeException {

        public TrackingServiceNotInitializedException() {
            super();
        }

        @Override
        public String getMessage() {
            return "TrackingService.init() must be called.";
        }
    }

    private static final String tag = TrackingService.class.getSimpleName();
    /**
     * Null until init succeeds, and reset to null if init fails. ensureInitialized checks this
     * field.
     */
    private static TrackingService instance = null;

    private final Context context;
    private final TrackingServiceNetworkClient networkClient;
    private final EventDelivery delivery;
    private final EventDispatcher dispatcher;

    private TrackingService() {
        context = null;
        delivery = null;
        dispatcher = null;
        networkClient = null;
    }

    /**
     * The delivery is built first because the dispatcher takes it. Both depend on server settings
     * from PhaseConfig, so init sets the phase before calling this constructor.
     */
    private TrackingService(Context context, TrackingServiceNetworkClient networkClient) {
        this.context = context;
        this.networkClient = networkClient;
        this.delivery = new EventDelivery(this.context, PhaseConfig.getServerUrl(), PhaseConfig.getEventPath(), this.networkClient);
        Log.i(tag, "event delivery is started.");

        this.dispatcher = new EventDispatcher(this.context, this.delivery);
        Log.i(tag, "event dispatcher is started.");
    }

    /**
     * A second call returns immediately, even with different arguments. The service id must be 1
     * to 30 characters, so a 31-character id is rejected. Any failure inside the try block,
     * including the context check, clears the instance and is rethrown wrapped in
     * IllegalStateException.
     */
    public static synchronized void init(Context context, String serviceId, TrackingServicePhase phase, TrackingServiceNetworkClient networkClient)
        throws NullPointerException, IllegalArgumentException, IllegalStateException {

        if (TrackingService.instance != null) {
            Log.d(tag, "tracking service is already initialized");
            return;
        }

        if (context == null) {
            throw new NullPointerException("context");
        }

        if (serviceId == null) {
            throw new NullPointerException("serviceId");
        } else if (serviceId.isEmpty()) {
            throw new IllegalArgumentException("serviceId is empty");
        } else if (serviceId.length() > 30) {
            throw new IllegalArgumentException("serviceId exceeds max length: 30");
        }

        Context app = context.getApplicationContext();
        if (app == null) {
            throw new IllegalArgumentException("context is invalid.");
        } else if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new TrackingServiceAppMonitor());
        }

        try {

            String deviceId = DeviceUtils.getDeviceId(app);
            String clientId = DeviceUtils.getClientId(app, deviceId);
            TrackingServiceContext trackingServiceContext = TrackingServiceContext.getInstance();
            trackingServiceContext.init(clientId, deviceId, serviceId, new DeviceInfo(app));

            if (!trackingServiceContext.validate()) {
                throw new IllegalStateException("TrackingServiceContext");
            }

            PhaseConfig.setPhase(phase);

            // Debug logging is on for LOCAL, ALPHA and BETA, and off for RC and RELEASE.
            Log.setDebug(phase != TrackingServicePhase.RC && phase != TrackingServicePhase.RELEASE);

            if (networkClient == null) {
                networkClient = new HttpURLConnectionClient();
            }

            // Logger.init runs after the instance exists; if it throws, the catch clears the
            // instance again.
            TrackingService.instance = new TrackingService(app, networkClient);

            Logger.init(app, trackingServiceContext, PhaseConfig.getServerUrl(), PhaseConfig.getErrorPath(), networkClient);

        } catch (Exception e) {
            Log.e(tag, "TrackingService.init() is failed : " + e.getMessage());
            TrackingService.instance = null;
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs on every resume. It starts the logger, delivery and dispatcher in that order; if any
     * start throws, all three are stopped in reverse order.
     */
    private static synchronized void startTracking() {
        Log.i(tag, "start tracking service");
        try {
            Logger.start();
            instance.delivery.start();
            instance.dispatcher.start();
        } catch (Exception e) {
            Log.e(tag, "failed to start trackingService.", e);
            instance.dispatcher.stop();
            instance.delivery.stop();
            Logger.stop();
        }
        Log.i(tag, "tracking service is started.");
    }

    /**
     * Stops in the reverse of the start order, dispatcher first. If one stop throws, the error is
     * logged and the remaining stops are skipped.
     */
    private static synchronized void stopTracking() {
        Log.i(tag, "stop tracking service");
        try {
            instance.dispatcher.stop();
            instance.delivery.stop();
            Logger.stop();
        } catch (Exception e) {
            Log.e(tag, "failed to stop trackingService. ", e);
        }
        Log.i(tag, "tracking service is stopped.");
    }

    /**
     * Returns null before init instead of throwing, because the not-initialized exception is
     * caught here.
     */
    @SuppressWarnings("unused")
    public static TrackingServiceIdGroup getIdGroup() {
        try {
            ensureInitialized();
            TrackingServiceContext ctx = TrackingServiceContext.getInstance();
            return new TrackingServiceIdGroup(ctx.clientId, ctx.deviceId, ctx.serviceId);
        } catch (Exception e) {
            Log.e(tag, "failed to getIdGroup : " + e.getMessage());
        }
        return null;
    }

    /**
     * The id is stored on the shared context even before init. Only an actual change dispatches a
     * ChangeUserEvent, so setting the same id twice sends one event. Before init, that event is
     * skipped with a log line.
     */
    public static void setMID(String mid) {
        if (TextUtils.isEmpty(mid)) {
            if (PhaseConfig.isNonRelease()) {
                throw new IllegalArgumentException("mid");
            } else {
                Log.d(tag, "mid is invalid.");
                return;
            }
        }

        try {
            TrackingServiceContext context = TrackingServiceContext.getInstance();
            if (!mid.equals(context.identifierInfo.mid)) {
                Log.d(tag, "setMID : " + mid);
                context.identifierInfo.mid = mid;
                notifyUserChanged();
            }
        } catch (Exception e) {
            Log.e(tag, "failed to setMID : " + e.getMessage());
        }
    }

    /**
     * Only an id that is set gets cleared and reported, so clearing twice sends one event.
     */
    public static void clearMID() {
        try {
            TrackingServiceContext context = TrackingServiceContext.getInstance();
            if (context.identifierInfo.mid != null) {
                Log.d(tag, "clearMID");
                context.identifierInfo.mid = null;
                notifyUserChanged();
            }
        } catch (Exception e) {
            Log.e(tag, "failed to clearMID : " + e.getMessage());
        }
    }

    /**
     * Follows the same rules as setMID, applied to the user id.
     */
    public static void setUserID(String userId) {

        if (TextUtils.isEmpty(userId)) {
            if (PhaseConfig.isNonRelease()) {
                throw new IllegalArgumentException("userID");
            } else {
                Log.d(tag, "userID is invalid");
                return;
            }
        }

        try {
            TrackingServiceContext context = TrackingServiceContext.getInstance();
            if (!userId.equals(context.identifierInfo.userId)) {
                Log.d(tag, "setUserID : " + userId);
                context.identifierInfo.userId = userId;
                notifyUserChanged();
            }
        } catch (Exception e) {
            Log.e(tag, "failed to setUserID : " + e.getMessage());
        }
    }

    public static void clearUserID() {
        try {
            TrackingServiceContext context = TrackingServiceContext.getInstance();
            if (context.identifierInfo.userId != null) {
                Log.d(tag, "clearUserID");
                context.identifierInfo.userId = null;
                notifyUserChanged();
            }
        } catch (Exception e) {
            Log.e(tag, "failed to clearUserID : " + e.getMessage());
        }
    }

    /**
     * The event is built from the context after the identifier changes, so it carries the new
     * values.
     */
    private static void notifyUserChanged() {
        try {
            ensureInitialized();
            TrackingServiceContext context = TrackingServiceContext.getInstance();
            instance.dispatch(new ChangeUserEvent(context));
        } catch (Exception e) {
            Log.e(tag, "failed to onUserChanged : " + e.getMessage());
        }
    }

    /**
     * The start event's timestamp becomes startTime, which makes isStarted true, so later resumes
     * skip the start event.
     */
    private void onAppStart() {
        try {
            // start event
            TrackingServiceContext ctx = TrackingServiceContext.getInstance();
            StartEvent startEvent = new StartEvent(ctx);
            ctx.startTime = startEvent.timestamp;

            Log.d(tag, "onAppStart");
            dispatch(startEvent);
        } catch (Exception e) {
            Log.e(tag, "failed to onAppStart : " + e.getMessage());
        }
    }

    /**
     * Each resume restarts tracking and sends the one-time start event. It then assigns a fresh
     * session id and session time and sends a ResumeEvent, so the start event goes out before the
     * session id is renewed.
     */
    public static void onAppResume() {
        try {
            ensureInitialized();

            startTracking();

            TrackingServiceContext ctx = TrackingServiceContext.getInstance();
            if (!ctx.isStarted()) {
                //start event
                instance.onAppStart();
            }

            Log.d(tag, "onAppResume");

            ctx.updateSessionId();
            ctx.resetSessionTime();
            instance.dispatch(new ResumeEvent(ctx));
        } catch (Exception e) {
            Log.e(tag, "failed to onAppResume : " + e.getMessage());
        }
    }

    /**
     * The PauseEvent is handed to the dispatcher before tracking is stopped.
     */
    public static void onAppPause() {
        try {
            ensureInitialized();
            Log.d(tag, "onAppPause");

            TrackingServiceContext ctx = TrackingServiceContext.getInstance();
            instance.dispatch(new PauseEvent(ctx));
            stopTracking();
        } catch (Exception e) {
            Log.e(tag, "failed to onAppPause : " + e.getMessage());
        }
    }

    /**
     * A null or empty name throws in non-release phases; otherwise it is logged and ignored.
     */
    public static void onKeyActivityInvoked(String activityName) {

        if (TextUtils.isEmpty(activityName)) {
            if (PhaseConfig.isNonRelease()) {
                throw new IllegalArgumentException("activityName");
            } else {
                Log.d(tag, "activityName is invalid");
                return;
            }
        }
        try {
            ensureInitialized();
            Log.d(tag, "onKeyActivityInvoked " + activityName);

            TrackingServiceContext ctx = TrackingServiceContext.getInstance();

            instance.dispatch(new ActivityEvent(ctx, activityName));
        } catch (Exception e) {
            Log.e(tag, "failed to onKeyActivityInvoked : " + e.getMessage());
        }
    }

    public static void logEvent(String eventName, Map<String, String> eventParams) {
        logEventWithExtra(eventName, eventParams, null);
    }

    /**
     * Names must be 1 to 80 characters. An 81-character name throws in non-release phases and is
     * dropped otherwise. logEvent passes null for extra.
     */
    public static void logEventWithExtra(String eventName, Map<String, String> eventParams, Map<String, String> extra) {
        if (TextUtils.isEmpty(eventName) || eventName.length() > 80) {
            if (PhaseConfig.isNonRelease()) {
                throw new IllegalArgumentException("eventName");
            } else {
                Log.d(tag, String.format(
                    Locale.ENGLISH, "logEvent : eventName must be [0-%d] characters", 80));
                return;
            }
        }

        try {
            ensureInitialized();
            Log.d(tag, "logEvent : " + eventName);

            TrackingServiceContext ctx = TrackingServiceContext.getInstance();
            instance.dispatch(new LogEvent(ctx, eventName, eventParams, extra));
        } catch (Exception e) {
            Log.e(tag, "failed to logEvent : " + e.getMessage());
        }
    }

    public static void logTrace(String eventName, Map<String, String> eventParams) {
        if (TextUtils.isEmpty(eventName) || eventName.length() > 80) {
            if (PhaseConfig.isNonRelease()) {
                throw new IllegalArgumentException("eventName");
            } else {
                Log.d(tag, String.format(
                    Locale.ENGLISH, "logTrace : eventName must be [0-%d] characters", 80));
                return;
            }
        }

        try {
            ensureInitialized();

            // The limit is measured on the map's string form. A map that prints as 2049 characters
            // is dropped in every phase, with only a debug log.
            if (eventParams != null && eventParams.toString().length() > 2048) {
                Log.d(tag, "logTrace : eventParams exceeds max length. MAX_LENGTH=2048");
                return;
            }

            Log.d(tag, "logTrace : " + eventName);
            TrackingServiceContext ctx = TrackingServiceContext.getInstance();
            instance.dispatch(new TraceEvent(ctx, eventName, eventParams));
        } catch (Exception e) {
            Log.e(tag, "failed to logTrace : " + e.getMessage());
        }
    }

    public static void logX(String eventName, Map<String, String> eventParams) {
        logXWithExtra(eventName, eventParams, null);
    }

    /**
     * Applies the same name rule as logEventWithExtra, but builds an AnonymousEvent; logX passes
     * null for extra.
     */
    public static void logXWithExtra(String eventName, Map<String, String> eventParams, Map<String, String> extra) {
        if (TextUtils.isEmpty(eventName) || eventName.length() > 80) {
            if (PhaseConfig.isNonRelease()) {
                throw new IllegalArgumentException("eventName");
            } else {
                Log.d(tag, String.format(
                    Locale.ENGLISH, "logX : eventName must be [0-%d] characters", 80));
                return;
            }
        }

        try {
            ensureInitialized();
            Log.d(tag, "logX : " + eventName);

            TrackingServiceContext ctx = TrackingServiceContext.getInstance();
            instance.dispatch(new AnonymousEvent(ctx, eventName, eventParams, extra));
        } catch (Exception e) {
            Log.e(tag, "failed to logX : " + e.getMessage());
        }
    }

    /**
     * Works without init, because it only updates the shared identifier info.
     */
    public static void disableAdvertisingIdentifierTracking(boolean disable) {
        try {
            TrackingServiceContext ctx = TrackingServiceContext.getInstance();
            Log.d(tag, "disableAdvertisingIdentifierTracking : " + disable);
            ctx.identifierInfo.disableAdvertisingIdTracking(disable);
        } catch (Exception e) {
            Log.e(tag, "failed to onAppStart : " + e.getMessage());
        }
    }

    private static void ensureInitialized() {
        if (TrackingService.instance == null) {
            throw new TrackingServiceNotInitializedException();
        }
    }

    /**
     * Enqueue failures are logged and never thrown, so callers cannot tell whether the event was
     * accepted.
     */
    @SuppressWarnings("all")
    private void dispatch(Event event) {
        try {
            dispatcher.enqueue(event);
        } catch (Exception e) {
            Log.e(tag, "failed to offer event to dispatcher.", e);
        }
    }
}
