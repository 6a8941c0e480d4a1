/*
 * Shows ShareDialogFragment for eight tracks on a plain FragmentActivity and taps its LINE chat
 * button. Since the list exceeds the chat limit, the share dialog closes and an
 * AlertMessageDialogFragment asks first. The test reads the alert's message, cancels it and checks
 * that no DialogFragment is left. dialogShown finds the dialog on screen by type, because the
 * alert's tag is not known to the test.
 */
package com.linecorp.linemusic.android.contents.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.model.share.ShareModelType;
import com.linecorp.linemusic.android.model.track.Track;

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
 * Sharing songs: a LINE chat takes at most 5 songs, so sharing more asks first. The app's own
 * MusicApplication runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    @Test
    public void sharingMoreThanFiveSongsToAChatAsksFirstAndCancelSharesNothing() {
        // A plain FragmentActivity is enough here. No service binders are registered.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Track> tracks = new ArrayList<>();
        // Eight tracks, three over the chat limit, each with only an id from t0 to t7.
        for (int i = 0; i < 8; i++) {
            Track track = new Track();
            track.id = "t" + i;
            tracks.add(track);
        }
        ShareDialogFragment share = new ShareDialogFragment.Builder(activity)
                .setType(ShareModelType.TRACK)
                .setTrackList(tracks)
                .create();
        share.show(activity.getSupportFragmentManager(), "share");
        // Runs the show transaction so getView() below is non-null.
        ShadowLooper.idleMainLooper();

        // Taps closer together than the app's abuse delay are dropped; an earlier test's tap may be
        // the one remembered.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // The share dialog's LINE chat button.
        share.getView().findViewById(R.id.share_line_chat_button).performClick();
        ShadowLooper.idleMainLooper();

        // The share dialog is gone before the alert is looked up, so dialogShown cannot return it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("share"));
        Fragment alert = dialogShown(activity);
        assertTrue(alert instanceof AlertMessageDialogFragment);
        TextView message = (TextView) alert.getView().findViewById(R.id.message_content);
        assertEquals("Up to 5 songs can be shared in a chat at a time.", message.getText().toString());

        // The alert's negative button is the cancel choice.
        alert.getView().findViewById(R.id.negative_button).performClick();
        ShadowLooper.idleMainLooper();

        // Null means the alert closed and no other dialog, share or alert, was opened in its
        // place.
        assertNull(dialogShown(activity));
    }

    /**
     * Returns the first DialogFragment in the manager's list, or null if none. When several are
     * shown, only the first is seen.
     */
    private static Fragment dialogShown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return fragment;
            }
        }
        return null;
    }
}
