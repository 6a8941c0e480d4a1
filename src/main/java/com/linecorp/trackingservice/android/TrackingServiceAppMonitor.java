package com.linecorp.trackingservice.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells TrackingService when the app comes to the foreground and when it leaves it. Counts started
 * activities, so moving from one activity to the next (the next starts before the last stops) is
 * neither a pause nor a resume.
 */
class TrackingServiceAppMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Changed only from lifecycle callbacks, which run on the main thread.
     */
    private int startedActivities = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first start, from 0 to 1, marks a resume.
        if (startedActivities++ == 0) {
            TrackingService.onAppResume();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The check keeps the count from going below 0 when a stop arrives without a counted
        // start.
        if (startedActivities > 0 && --startedActivities == 0) {
            TrackingService.onAppPause();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
