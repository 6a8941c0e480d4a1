/*
 * Student verification is reached by way of the account screen, so the test passes through
 * AccountFragment on the way there and again on the way back. Verifying and removing both end in a
 * dialog, which confirmDialog answers. After each step the test checks both the app's student flag
 * in UserManager and the "studentConfirmed" entry the server keeps for the user.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.widget.EditText;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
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
import static org.junit.Assert.assertNull;

/**
 * Student verification, opened from the account screen: submitting the form confirms the user as
 * a student on the server and in the app; removing it from the account screen clears both.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentVerificationFragmentTest {

    /**
     * Signs out and stops the server after each test, so no student status or server outlives it.
     */
    @After
    public void stop() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    @Test
    public void verifyingAndRemovingTheStudentStatus() throws Exception {
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        // The student row is on the account screen, which must be on top before its row can be
        // tapped.
        tap(activity, R.id.setting_login_bar);
        SettingsScreens.waitForScreen(activity, AccountFragment.class);
        tap(activity, R.id.setting_student_certification_bar);
        final StudentVerificationFragment screen = SettingsScreens.waitForScreen(activity, StudentVerificationFragment.class);

        ((EditText) screen.getView().findViewById(R.id.student_school)).setText("North High School");
        // Submitting sends the form to the server; the app's flag is set only once the answer
        // arrives, so the test polls for it.
        tap(activity, R.id.student_ok_button);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance().isStudentConfirmed();
            }
        });
        // The server records the status as the string "true".
        assertEquals("true", user().settings.get("studentConfirmed"));
        // Confirming the success dialog returns to the account screen, where the delete row lives.
        SettingsScreens.confirmDialog(activity);
        SettingsScreens.waitForScreen(activity, AccountFragment.class);

        tap(activity, R.id.setting_student_certification_delete);
        // Removal asks for confirmation first; nothing is sent until the positive button is
        // tapped.
        SettingsScreens.confirmDialog(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !UserManager.getInstance().isStudentConfirmed();
            }
        });
        // After removal, the server holds no entry for the status, rather than a "false" value.
        assertNull(user().settings.get("studentConfirmed"));
    }
}
