/*
 * Walks from settings to the account screen and on to e-mail registration. It checks that the done
 * button is disabled before agreement and that a malformed address brings up the error toast and
 * leaves the server's setting empty. A well-formed address must lead back to AccountFragment, with
 * the address stored on the server and the completion toast shown. The server's state is read
 * through SettingsScreens.user(). The @After hook ejects the user and stops the server.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.widget.EditText;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AppHelper;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * E-mail registration, opened from the account screen: an address the user agrees to is sent to
 * the server, which keeps it; an address of the wrong form is refused on the screen and not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailRegistrationFragmentTest {

    @After
    public void stop() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    @Test
    public void anAgreedAddressIsSentAndAWrongOneIsNot() throws Exception {
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        tap(activity, R.id.setting_login_bar);
        SettingsScreens.waitForScreen(activity, AccountFragment.class);
        tap(activity, R.id.setting_email_account_bar);
        final EmailRegistrationFragment screen = SettingsScreens.waitForScreen(activity, EmailRegistrationFragment.class);
        final EditText input = (EditText) screen.getView().findViewById(R.id.email_txt);

        input.setText("me@example.com");
        // Reads isEnabled directly, since tapping a disabled button would prove nothing.
        assertFalse("nothing is sent before the user agrees", screen.getView().findViewById(R.id.done_btn).isEnabled());
        tap(activity, R.id.agreement_checkbox);
        // The malformed address is typed after the agreement is ticked, so only its form can block
        // it.
        input.setText("me@example");
        tap(activity, R.id.done_btn);
        // getTextOfLatestToast sees only the newest toast; the check follows the tap with no
        // waiting, so the refusal must happen on the main thread at once.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sbps_email_error), ShadowToast.getTextOfLatestToast());
        // Null here shows the malformed address never reached the server.
        assertNull(user().settings.get("email"));

        input.setText("me@example.com");
        tap(activity, R.id.done_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The account screen being the last fragment again marks the end of registration.
                return AppHelper.getLastFragment(activity) instanceof AccountFragment;
            }
        });
        assertEquals("me@example.com", user().settings.get("email"));
        // showedToast looks through all toasts shown, not only the latest.
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.toast_sbps_email_register_complete)));
    }
}
