package com.linecorp.linemusic.android.contents.settings;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.friend.LineFriendResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.tap;
import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * Inviting friends, opened from the settings list: the server's list of friends to invite is
 * asked for and shown; this test's user has none.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteLineFriendsFragmentTest {

    @After
    public void stop() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    @Test
    public void theFriendsToInviteAreAskedFor() throws Exception {
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        tap(activity, R.id.setting_friend_bar);
        final InviteLineFriendsFragment screen = SettingsScreens.waitForScreen(activity, InviteLineFriendsFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getModelViewController().mDataHolder.get() != null;
            }
        });
        assertTrue(((LineFriendResponse) screen.getModelViewController().mDataHolder.get()).result.getItemList().isEmpty());
    }
}
