/*
 * Each test opens settings through the SettingsScreens helpers, taps the friend row and waits for
 * the invite screen. It then polls until the server's answer shows up, either in the screen
 * controller's data holder or as text in the screen's views. The second test climbs from the
 * matched text to its clickable row, taps it and reads the confirmation dialog's message. Every
 * test signs in afresh, so the @After step must clear both the user and the server.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.friend.LineFriendResponse;
import com.linecorp.linemusic.stub.server.StubServer;
import com.linecorp.linesdk.LocalAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.tap;
import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Inviting friends, opened from the settings list: the server's list of friends to invite is
 * asked for and shown; the first test's user has none, the local account has friends.json's.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteLineFriendsFragmentTest {

    /**
     * JUnit runs this after each test, even a failed one, so the next test's sign-in finds the
     * UserManager singleton empty and the server's port free.
     */
    @After
    public void stop() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    @Test
    public void theFriendsToInviteAreAskedFor() throws Exception {
        // With no argument this signs in as SettingsScreens.USER, the user whose friend list the
        // assertion below expects to be empty.
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        tap(activity, R.id.setting_friend_bar);
        final InviteLineFriendsFragment screen = SettingsScreens.waitForScreen(activity, InviteLineFriendsFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The holder stays null until the response reaches the main looper, which waitFor
                // idles between polls; reading and casting it any earlier would hit null.
                return screen.getModelViewController().mDataHolder.get() != null;
            }
        });
        // The response is cast to the friend-list type because the controller's holder is read
        // without a type here.
        assertTrue(((LineFriendResponse) screen.getModelViewController().mDataHolder.get()).result.getItemList().isEmpty());
    }

    @Test
    public void tappingAFriendAsksToInviteThatFriendByName() throws Exception {
        // Signing in as the local account's id, not USER, is what makes the server answer with
        // friends to show.
        final MainFragmentActivity activity = SettingsScreens.openSettings(LocalAccount.USER_ID);
        tap(activity, R.id.setting_friend_bar);
        final InviteLineFriendsFragment screen = SettingsScreens.waitForScreen(activity, InviteLineFriendsFragment.class);
        final ArrayList<View> shown = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findViewsWithText appends to shown on every poll rather than clearing it; that
                // is harmless, since only emptiness is checked and only the first match is used.
                screen.getView().findViewsWithText(shown, "Aoi Sato", View.FIND_VIEWS_WITH_TEXT);
                return !shown.isEmpty();
            }
        });
        View row = shown.get(0);
        // The match is the text view inside the row. Walking up to the first clickable ancestor
        // finds the view that handles the tap.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        // the invite row shows its e-mail image
        final ImageView email = (ImageView) row.findViewById(R.id.email_image);
        assertTrue(email.isShown());
        assertNotNull(email.getDrawable());
        // tap advances the clock and idles the looper, so the dialog fragment has been added by
        // the time it is looked up by its TAG.
        tap(row);
        final AlertMessageDialogFragment alert = (AlertMessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AlertMessageDialogFragment.TAG);
        assertEquals("Send an invitation to Aoi Sato?", ((TextView) alert.getView().findViewById(R.id.message_content)).getText().toString());
    }
}
