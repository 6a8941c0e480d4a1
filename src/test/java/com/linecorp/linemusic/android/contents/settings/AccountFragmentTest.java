/*
 * Tests the account screen, reached from the settings list through SettingsScreens. The first test
 * sets an e-mail value in the server's user settings and checks that the screen shows it. It then
 * toggles sharing and checks both the SettingsManager flag and the server's setting. The second
 * test signs out and checks three things: the activity finishes, UserManager holds no login, and
 * the last started intent opens BridgeActivity with FLAG_ACTIVITY_CLEAR_TASK. user() gives the
 * server's record of the signed-in user, which the tests read and write directly. The @After hook
 * ejects the user and stops the server.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.content.Intent;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.BridgeActivity;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.tap;
import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.user;
import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screen, opened from the settings list: it shows the server's account (e-mail
 * address), sharing what the user plays is stored on the server, and signing out clears the
 * account and goes back to the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @After
    public void stop() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    @Test
    public void showsTheAccountAndSharingIsStoredOnTheServer() throws Exception {
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        // Written on the server before the account screen opens, so the screen's first load
        // already carries it.
        user().settings.put("email", "me@example.com");
        tap(activity, R.id.setting_login_bar);
        final AccountFragment account = SettingsScreens.waitForScreen(activity, AccountFragment.class);
        final TextView email = (TextView) account.getView().findViewById(R.id.setting_email_account_txt);
        // Polls until the text view shows the value set on the server.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "me@example.com".equals(email.getText().toString());
            }
        });

        // The flag must start false, so the true that follows can only come from the tap.
        assertFalse(SettingsManager.getInstance().isSupportShareBgmMelody());
        tap(activity, R.id.setting_share_bgm_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingsManager.getInstance().isSupportShareBgmMelody();
            }
        });
        // The server keeps the setting as the string "true" under friendActivityAllow.
        assertEquals("true", user().settings.get("friendActivityAllow"));
    }

    @Test
    public void signingOutClearsTheAccountAndGoesBackToTheStart() throws Exception {
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        tap(activity, R.id.setting_login_bar);
        SettingsScreens.waitForScreen(activity, AccountFragment.class);

        tap(activity, R.id.logout_button);
        // The confirm step follows the logout tap before any waiting starts.
        SettingsScreens.confirmDialog(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        // All three are read from UserManager after the activity has finished.
        assertFalse(UserManager.getInstance().isLogon());
        assertNull(UserManager.getInstance().getAccessToken());
        assertNull(UserManager.getInstance().getDisplayName());
        Intent next = null;
        // Drains the activity's started intents and keeps only the last, so any intents started
        // earlier do not matter.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            next = started;
        }
        assertNotNull(next);
        assertEquals(BridgeActivity.class.getName(), next.getComponent().getClassName());
        // Tests the bit with a mask, so other flags on the intent are allowed.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
