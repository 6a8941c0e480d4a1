/*
 * Shows a ProgressDialogEx with a progress listener, dismisses it, and checks that the listener's
 * onDismiss ran exactly once.
 */
package com.linecorp.linemusic.android.app.view;

import android.app.Activity;
import android.os.Looper;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.io.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogExTest {

    /**
     * A request's progress dialog tells the request's progress listener when it goes away, so a
     * download can stop when the user cancels it.
     */
    @Test
    public void dismissingTheDialogTellsTheProgressListener() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the anonymous listener can count calls through a final
        // reference.
        final int[] dismissed = new int[1];
        final ProgressDialogEx dialog = new ProgressDialogEx(activity, R.style.MusicDialogTheme, new DataProvider.OnProgressListener() {
            @Override
            public void onChange(Object result, int contentLength, int progress) {
            }

            @Override
            public void onDismiss() {
                dismissed[0]++;
            }
        });

        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(0, dismissed[0]);
        dialog.dismiss();
        // Android posts a dialog's dismiss callback through the main looper, so the looper is
        // drained before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed[0]);
    }
}
