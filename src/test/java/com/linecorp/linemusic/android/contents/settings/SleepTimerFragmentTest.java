/*
 * Unlike the other settings tests, no server or sign-in is used: the activity is built here with
 * its services bound directly. Taps are clicked by hand after the clock is moved forward, because
 * the app drops taps that come too close together. Alarms are read from Robolectric's shadow
 * AlarmManager. The test runs a set-then-cancel sequence that depends on picking, confirming and
 * turning off the timer in that order.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.playback.service.PartnerPlaybackService;
import com.linecorp.linemusic.android.playback.service.PlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The sleep timer: picking a time asks first; confirming keeps the choice and sets the alarm
 * that stops the music; "off" cancels it at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerFragmentTest {

    /**
     * A single test runs set and cancel in sequence, so the cancel step acts on the alarm the
     * first step set.
     */
    @Test
    public void confirmedTimeSetsTheStopAlarmAndOffCancelsIt() {
        final Application app = RuntimeEnvironment.getApplication();
        // Each service is created and its binder registered under its component, so the activity's
        // bind calls connect during setup.
        for (Class<? extends Service> type : new Class[]{CacheService.class, PlaybackService.class, PartnerPlaybackService.class}) {
            final Service service = Robolectric.setupService(type);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
        }
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Idling lets the activity finish its posted startup work before the timer screen is
        // pushed.
        ShadowLooper.idleMainLooper();
        SleepTimerFragment.startFragment(activity);
        ShadowLooper.idleMainLooper();
        // The shadow reads the alarms the app schedules through the system AlarmManager.
        final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // the tap guard keeps the last tap's time across the app; let time pass as a user would
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity.findViewById(R.id.timer_15_item).performClick();
        ShadowLooper.idleMainLooper();
        // Picking a time only opens the confirmation dialog; neither the setting nor the alarm
        // changes yet.
        assertNull("nothing is set before the user confirms", alarms.getNextScheduledAlarm());
        // shownDialog takes the first DialogFragment in the manager, which here can only be the
        // confirmation dialog.
        shownDialog(activity).getDialog().findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();
        // The confirmed choice is stored as 15, the minutes of the chosen item.
        assertEquals(15, SettingsManager.getSleepTime());
        assertNotNull(alarms.getNextScheduledAlarm());

        // The screen is opened again before "off" is tapped, and time passes before each click so
        // the tap guard lets it through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        SleepTimerFragment.startFragment(activity);
        ShadowLooper.idleMainLooper();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity.findViewById(R.id.timer_off_item).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing "off" takes effect without a dialog: the time becomes 0 and the alarm is gone.
        assertEquals(0, SettingsManager.getSleepTime());
        assertNull(alarms.getNextScheduledAlarm());
    }

    /**
     * Returns the first DialogFragment in the activity's manager whether or not its dialog is
     * showing, and throws if there is none.
     */
    private static DialogFragment shownDialog(MainFragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no dialog is shown");
    }
}
