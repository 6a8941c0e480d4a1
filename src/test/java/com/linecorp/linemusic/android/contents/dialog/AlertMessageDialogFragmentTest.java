/*
 * Checks the confirm dialog built through AlertMessageDialogFragment.Builder, shown on a plain
 * FragmentActivity under the tag "alert". Each test builds a dialog, shows it through show(),
 * reads labels and visibilities off its view, then clicks a button. Clicks land in the clicks
 * list. Whether the dialog stayed open is judged by looking the tag up in the fragment manager
 * afterwards.
 */
package com.linecorp.linemusic.android.contents.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's confirm dialog: title, message and two buttons. The app's own MusicApplication runs
 * these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertMessageDialogFragmentTest {

    /**
     * Rebuilt before every test, so each dialog is shown on a fresh fragment manager.
     */
    private FragmentActivity activity;
    /**
     * Receives the `which` value each positive-button click passes. JUnit makes a new test
     * instance per test method, so the list starts empty every time.
     */
    private final List<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the fragment manager can
        // commit the dialog's show transaction.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Showing only queues a fragment transaction. Idling the main looper runs it and creates the
     * dialog's view, and without that getView() would return null.
     */
    private View show(AlertMessageDialogFragment.Builder builder) {
        AlertMessageDialogFragment dialog = builder.create();
        dialog.show(activity.getSupportFragmentManager(), "alert");
        ShadowLooper.idleMainLooper();
        return dialog.getView();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * does not contain it.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmShowsItsTextsAndAButtonWithAListenerKeepsTheDialogOpen() {
        // Only the positive button gets a label and a listener. The negative button is never set,
        // so the Cancel assertion below checks the dialog's default label.
        View view = show(new AlertMessageDialogFragment.Builder()
                .setType(AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON)
                .setTitle(R.string.alert_title_remove_all_track)
                .setMessage(R.string.alert_message_remove_all_track)
                .setPositiveButton(R.string.delete_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clicks.add(which);
                    }
                }));

        // The expected strings are the English resources, so these assertions hold only under the
        // default locale.
        assertEquals("Remove all songs", text(view, R.id.message_title));
        assertEquals("Remove all songs?", text(view, R.id.message_content));
        assertEquals("Delete all", text(view, R.id.positive_button));
        assertEquals("Cancel", text(view, R.id.negative_button));

        view.findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();

        // The listener receives the clicked button's view id as `which`, so a single click prints
        // as "[" + R.id.positive_button + "]".
        assertEquals("[" + R.id.positive_button + "]", clicks.toString());
        // Because a listener was set, the click does not dismiss the dialog and the tag still
        // resolves.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("alert"));
    }

    @Test
    public void aOneButtonMessageGetsOkAndAButtonWithoutListenerDismisses() {
        // One-button type with no title and no buttons set, so both the title and the button label
        // fall back to what the type implies.
        View view = show(new AlertMessageDialogFragment.Builder()
                .setType(AlertMessageDialogFragment.TYPE_1_BUTTON)
                .setMessage(R.string.alert_message_unavailable_network));

        // No title was given, so the title view is GONE rather than empty. The one-button type
        // also hides the negative button.
        assertEquals(View.GONE, view.findViewById(R.id.message_title).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.negative_button).getVisibility());
        assertEquals("OK", text(view, R.id.positive_button));

        view.findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();

        // With no listener on the button, the click dismisses the dialog and the tag no longer
        // resolves.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alert"));
    }
}
