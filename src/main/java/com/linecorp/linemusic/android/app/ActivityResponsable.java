/*
 * Decides whether an activity can still take a response. A null or finishing activity is never
 * available. On Jelly Bean MR1 and later the activity must also not be destroyed, and an
 * AbstractFragmentActivity must in addition not report itself destroyed.
 */
package com.linecorp.linemusic.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.linecorp.linemusic.android.util.AppUtils;

public final class ActivityResponsable implements Responsable {

    private final Activity activity;

    public ActivityResponsable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isAvailable() {
        return activity == null || activity.isFinishing() ? false : activity instanceof AbstractFragmentActivity ? (isActivityUsable() && !((AbstractFragmentActivity) activity).isActivityDestroyed()) : isActivityUsable();
    }

    private boolean isActivityUsable() {
        return AppUtils.isJellyBeanMR1OrHigher() ? isNotDestroyed() : isLegacyAvailable();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isNotDestroyed() {
        return !activity.isDestroyed();
    }

    /**
     * Activity.isDestroyed exists only from Jelly Bean MR1, so on older releases only the null and
     * finishing checks apply.
     */
    private boolean isLegacyAvailable() {
        return true;
    }
}
