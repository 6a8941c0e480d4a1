/*
 * Calls the widget providers' onReceive directly and reads the activity start that Robolectric
 * records. A shortcut action becomes a VIEW intent on a linemusic URI whose target parameter is
 * the action, and it keeps the login extra. The standard widget update broadcast starts nothing.
 */
package com.linecorp.linemusic.android.playback.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The widget's shortcuts open their screen as the app link for that target does.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAppWidgetProviderTest {

    @Test
    public void shortcutOpensItsScreen() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent tap = new Intent(app, LargeWidgetProvider.class).setAction("mymusic").putExtra("paramWithAccountLogin", true);

        new LargeWidgetProvider().onReceive(app, tap);

        final Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        final Uri uri = started.getData();
        assertEquals("linemusic", uri.getScheme());
        assertEquals("mymusic", uri.getQueryParameter("target"));
        // Starting an activity from the application context rather than from an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(started.getBooleanExtra("paramWithAccountLogin", false));
    }

    @Test
    public void widgetUpdateOpensNothing() {
        final Application app = RuntimeEnvironment.getApplication();
        new SmallWidgetProvider().onReceive(app, new Intent("android.appwidget.action.APPWIDGET_UPDATE"));
        // getNextStartedActivity returns null when no activity was started.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
