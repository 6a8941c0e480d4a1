/*
 * Opens the settings list through SettingsScreens. It then taps the notice bar, the About screen,
 * its version row and the licence row. Along the way it checks the started intents, the shown
 * version text and a dialog's message. dialogView finds a shown DialogFragment, and shows searches
 * that dialog's view tree for a text. The @After hook ejects the user and stops the server.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.tap;
import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notices, opened from the settings list, are the notice board's; About, opened from there
 * too: the version matches the server's latest, so a tap on it says the app is up to date; the
 * licences open in the notice board.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutLineMusicFragmentTest {

    @After
    public void stop() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    @Test
    public void noticesOpenTheVersionIsCurrentAndTheLicencesOpen() throws Exception {
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        tap(activity, R.id.setting_notice_bar);
        // getNextStartedActivity takes the next intent from the application's record of started
        // activities, so this one must be read before later taps start others.
        assertEquals("notice", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("category"));

        tap(activity, R.id.setting_about_bar);
        final View screen = SettingsScreens.waitForScreen(activity, AboutLineMusicFragment.class).getView();
        // The About view was looked up once, so the condition keeps reading that screen's version
        // text until it matches.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3.10.0".equals(((TextView) screen.findViewById(R.id.about_version)).getText().toString());
            }
        });

        tap(activity, R.id.about_version_bar);
        // The expected message comes from the app's string resource, not a literal.
        assertTrue(shows(dialogView(activity), RuntimeEnvironment.getApplication().getString(R.string.alert_message_setting_version_current)));
        // Closes the dialog before the licence row is tapped.
        SettingsScreens.confirmDialog(activity);

        tap(activity, R.id.about_license);
        // Read from the same application record, after the notice intent taken above.
        final Intent board = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("terms", board.getStringExtra("category"));
        assertEquals("openlicense", board.getStringExtra("documentId"));
    }

    /**
     * Returns the decor view of the first top-level DialogFragment that has a dialog. A dialog
     * hosted in a child fragment manager is not found, and the method then throws an
     * AssertionError.
     */
    private static View dialogView(MainFragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog is shown");
    }

    /**
     * Depth-first search for a TextView whose text is exactly equal. Visibility is not checked, so
     * hidden views match too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
