/*
 * Shows SyncDialogFragment for an album on a plain FragmentActivity, checks its title, and taps
 * the "original" button after moving the clock past the app's tap guard. The listener's recorded
 * ButtonType and the missing "sync" tag confirm that the choice reached the screen once and that
 * the dialog closed.
 */
package com.linecorp.linemusic.android.contents.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialog an offline album or playlist opens from its sync button: it tells its screen which
 * choice the user made. The app's own MusicApplication runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDialogFragmentTest {

    @Test
    public void aChoiceClosesTheDialogAndReachesTheScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Collects every ButtonType the listener gets, so a second delivery would show up in the
        // size check.
        final List<SyncDialogFragment.ButtonType> chosen = new ArrayList<>();
        SyncDialogFragment dialog = new SyncDialogFragment.Builder(activity)
                .setSyncType(SyncDialogFragment.SyncType.ALBUM)
                .setOnClickListener(new SyncDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(SyncDialogFragment.ButtonType type) {
                        chosen.add(type);
                    }
                })
                .create();
        dialog.show(activity.getSupportFragmentManager(), "sync");
        ShadowLooper.idleMainLooper();
        // The ALBUM sync type gives the album title. This is the English resource, so it holds
        // under the default locale.
        assertEquals("Album updated", ((TextView) dialog.getView().findViewById(R.id.sync_title)).getText().toString());

        // the app drops a tap that comes too soon after another (EventUtils.isAbuseRequest)
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        dialog.getView().findViewById(R.id.original_button).performClick();
        ShadowLooper.idleMainLooper();

        // Exactly one delivery per tap.
        assertEquals(1, chosen.size());
        assertEquals(SyncDialogFragment.ButtonType.ORIGINAL, chosen.get(0));
        // The dialog dismisses itself after reporting the choice.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sync"));
    }
}
