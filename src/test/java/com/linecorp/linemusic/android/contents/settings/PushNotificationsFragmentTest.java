/*
 * Each test opens settings as the default user and goes to the push screen. Toggles are tapped in
 * order, and the test polls either the app's push state or the user's settings map held by
 * StubServer. Push starts out on, so the first push tap turns it off, and only the second one
 * registers the device. The settings map holds strings, so flags are compared against "true" and
 * "false". The third test installs nothing, so it covers the branch where push cannot change.
 */
package com.linecorp.linemusic.android.contents.settings;


import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.start.PhoneDevice;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.tap;
import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.user;
import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Push notifications, opened from the settings list: turning push on registers this device's
 * token with the server with every kind of notice, and turning one kind off sends that; without
 * Google Play services push can't be turned on or off, and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsFragmentTest {

    /**
     * Signs out and stops the server after each test; the second test has already stopped it,
     * which this step must tolerate.
     */
    @After
    public void stop() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    @Test
    public void pushOnRegistersTheDeviceAndAKindTurnedOffIsSent() throws Exception {
        // Registration needs Play services present in the app, or the toggle takes the dialog path
        // that the last test covers.
        PhoneDevice.installPlayServices(RuntimeEnvironment.getApplication());
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        tap(activity, R.id.setting_push_bar);
        SettingsScreens.waitForScreen(activity, PushNotificationsFragment.class);

        tap(activity, R.id.push_toggle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are awaited so that the re-enable tap below starts only after
                // the registration id is cleared.
                return !SettingsManager.isSupportPushAllNotification() && UserManager.getInstance().getRegistrationId() == null;
            }
        });
        tap(activity, R.id.push_toggle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user().settings.get("push.deviceToken") != null;
            }
        });
        // The token the server stored is the same registration id the app holds.
        assertEquals(UserManager.getInstance().getRegistrationId(), user().settings.get("push.deviceToken"));
        assertEquals("false", user().settings.get("push.ticketDisabled"));

        // Turning off one kind sends only that change; the event kind checked below stays "false".
        tap(activity, R.id.ticket_toggle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(user().settings.get("push.ticketDisabled"));
            }
        });
        assertEquals("false", user().settings.get("push.eventDisabled"));
    }

    @Test
    public void theLastKindTurnedOffWhileTheServerCantBeReachedTriesPushOffOnce() throws Exception {
        PhoneDevice.installPlayServices(RuntimeEnvironment.getApplication());
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        tap(activity, R.id.setting_push_bar);
        SettingsScreens.waitForScreen(activity, PushNotificationsFragment.class);
        // push off and on again registers this device, with every kind of notice
        tap(activity, R.id.push_toggle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SettingsManager.isSupportPushAllNotification();
            }
        });
        tap(activity, R.id.push_toggle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user().settings.get("push.deviceToken") != null;
            }
        });
        // Two kinds are tapped off back to back, and only the later one is awaited; the ticket
        // kind is then the only one left on.
        tap(activity, R.id.event_toggle);
        tap(activity, R.id.my_toggle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(user().settings.get("push.myDisabled"));
            }
        });

        // the server can't be reached, and the last kind is turned off
        StubServer.stop();
        tap(activity, R.id.ticket_toggle);
        // A fixed wait of 40 polls × 50 ms, about 2 s, replaces waitFor here. Stopping at the
        // first toast could not show that no second try follows.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            SettingsScreens.idle();
        }
        // one try to turn push off, which fails and says so, and push stays on as the server has it
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("The notification setting could not be changed.", ShadowToast.getTextOfLatestToast());
        assertTrue(SettingsManager.isSupportPushAllNotification());
    }

    @Test
    public void withoutPlayServicesPushStaysAsItIs() throws Exception {
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        tap(activity, R.id.setting_push_bar);
        SettingsScreens.waitForScreen(activity, PushNotificationsFragment.class);

        // Without Play services, tapping the toggle shows a dialog. Confirming it changes nothing,
        // neither in the app nor on the server.
        tap(activity, R.id.push_toggle);
        SettingsScreens.confirmDialog(activity);
        assertTrue(SettingsManager.isSupportPushAllNotification());
        assertNull(user().settings.get("push.deviceToken"));
    }
}
