/*
 * Checks under Robolectric the result views that ResultViewHelper builds for a fragment. Each test
 * hosts a bare Fragment in a set-up activity, asks for the view of one ViewType, and reads back
 * its tag, its texts, which slots are visible and what its button does. Expected texts come from
 * the same string resources, so the tests keep passing when the wording changes.
 */
package com.linecorp.linemusic.android.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ResultViewHelperTest {

    /**
     * Builds and fully sets up a FragmentActivity, then adds a fragment with no view. commitNow
     * applies the transaction synchronously, so the fragment is attached when it is returned.
     * getString on the fragment needs an attached fragment. The tag "f" is only a label.
     */
    private Fragment addedFragment() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        return fragment;
    }

    /**
     * A failed request shows the network error view: its texts come from the view type, it is
     * tagged with its type, and its retry button runs the screen's retry.
     */
    @Test
    public void theNetworkErrorViewShowsItsTextsAndRetries() {
        final Fragment fragment = addedFragment();
        // A one-slot array lets the anonymous listener record a value, because a captured local
        // cannot be reassigned from inside the inner class.
        final View.OnClickListener[] clicked = new View.OnClickListener[1];
        final View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the receiver, which is retry itself. A match after the click proves that
                // retry's onClick ran, whether the button calls it directly or through another
                // listener.
                clicked[0] = this;
            }
        };

        final LinearLayoutEx view = ResultViewHelper.getEmptyView(fragment, ResultViewHelper.ViewType.ERROR_NETWORK, retry);

        assertNotNull(view);
        // The view type is stored under the result_viewtype tag key and compared by identity.
        assertSame(ResultViewHelper.ViewType.ERROR_NETWORK, view.getTag(R.id.result_viewtype));
        assertEquals(fragment.getString(R.string.alert_title_network_error),
                ((TextView) view.findViewById(R.id.exception_title)).getText().toString());
        assertEquals(fragment.getString(R.string.error_network),
                ((TextView) view.findViewById(R.id.exception_info)).getText().toString());
        final TextView button = (TextView) view.findViewById(R.id.exception_button);
        assertEquals(fragment.getString(R.string.retry), button.getText().toString());
        // performClick runs the click listener synchronously, so clicked[0] is already set when
        // the next line reads it.
        button.performClick();
        assertSame(retry, clicked[0]);
    }

    /**
     * An empty list shows the empty view of its type; slots the type leaves at 0 are hidden.
     */
    @Test
    public void anEmptyViewHidesTheSlotsItsTypeLeavesOut() {
        // Passes no listener, because this type is expected to show no button.
        final LinearLayoutEx view = ResultViewHelper.getEmptyView(addedFragment(), ResultViewHelper.ViewType.EMPTY_CONTENT, null);

        assertNotNull(view);
        final TextView title = (TextView) view.findViewById(R.id.empty_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(view.getContext().getString(R.string.no_content), title.getText().toString());
        // GONE rather than INVISIBLE, so the hidden info and button slots take no space in the
        // layout.
        assertEquals(View.GONE, view.findViewById(R.id.empty_info).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.empty_button).getVisibility());
    }
}
