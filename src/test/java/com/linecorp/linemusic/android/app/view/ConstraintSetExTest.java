/*
 * Checks that ConstraintSetEx.safeClone can clone a ConstraintLayout with a child that has no id,
 * and that a new constraint applied afterwards lands on the target view.
 */
package com.linecorp.linemusic.android.app.view;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ConstraintSetExTest {

    /**
     * The playlist rows re-constrain an inflated stub inside a layout whose other children may
     * have no id, which ConstraintSet.clone refuses.
     */
    @Test
    public void aLayoutWithChildrenWithoutIdsCanBeReconstrained() {
        final ConstraintLayout layout = new ConstraintLayout(RuntimeEnvironment.getApplication());
        final View withoutId = new View(layout.getContext());
        final View arrow = new View(layout.getContext());
        arrow.setId(View.generateViewId());
        layout.addView(withoutId);
        layout.addView(arrow);

        final ConstraintSetEx set = new ConstraintSetEx();
        // safeClone is used in place of ConstraintSet.clone because one child has no id.
        set.safeClone(layout);
        set.connect(arrow.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.applyTo(layout);

        // After cloning, the id-less child has an id of its own.
        assertNotEquals(View.NO_ID, withoutId.getId());
        // The connect to the parent's right shows up in the arrow's layout params.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID,
                ((ConstraintLayout.LayoutParams) arrow.getLayoutParams()).rightToRight);
    }
}
