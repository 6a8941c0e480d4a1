package com.linecorp.linemusic.android.app.view;

import com.linecorp.linemusic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IndicatorViewTest {

    /**
     * The intro and history pagers show one dot per page with the current page's dot selected,
     * also when the page count changes after a page was selected.
     */
    @Test
    public void oneDotPerPageAndTheCurrentOneSelected() {
        final IndicatorView view = new IndicatorView(RuntimeEnvironment.getApplication());
        // Arguments are the unselected dot, the selected dot and the spacing between dots.
        view.setIndicatorResource(R.drawable.intro_dot_off, R.drawable.intro_dot_on, R.dimen.v3_intro_space);
        view.setCount(3);
        // The position is set before the count grows. Growing from 3 to 5 must keep dot 1 selected
        // and add unselected dots.
        view.setPosition(1);

        assertEquals(3, view.getChildCount());
        assertFalse(view.getChildAt(0).isSelected());
        assertTrue(view.getChildAt(1).isSelected());

        view.setCount(5);
        assertEquals(5, view.getChildCount());
        assertTrue(view.getChildAt(1).isSelected());
        assertFalse(view.getChildAt(4).isSelected());
    }
}
