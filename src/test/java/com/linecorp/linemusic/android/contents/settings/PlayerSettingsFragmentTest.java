package com.linecorp.linemusic.android.contents.settings;

import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Player settings, opened from the settings list: turning off streaming on mobile data holds
 * streaming back on a mobile connection; the quality and save-mode rows are for ticket holders
 * only.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerSettingsFragmentTest {

    @After
    public void stop() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    @Test
    public void mobileDataOffHoldsStreamingBackAndQualityNeedsATicket() throws Exception {
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        tap(activity, R.id.setting_playinglist_bar);
        final View screen = SettingsScreens.waitForScreen(activity, PlayerSettingsFragment.class).getView();

        // The default user holds no ticket, so the streaming quality, save mode and save quality
        // rows are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.streaming_quality_item).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.select_mode_area).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.save_quality_item).getVisibility());

        // the host's connection is a mobile one
        assertFalse(SettingsManager.isBlockingMobileDataIfNeeded());
        // Tap idles the main looper, and the setting changes without waiting for the server, so it
        // is read right after.
        tap(activity, R.id.permit_streaming_on_mobile_btn);
        assertTrue(SettingsManager.isBlockingMobileDataIfNeeded());
    }
}
