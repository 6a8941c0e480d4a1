package com.linecorp.linemusic.android.app.view;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;

/**
 * A ConstraintSet that can be cloned from any ConstraintLayout: ConstraintSet.clone() refuses a
 * layout with a child that has no id, so such children get a generated id first.
 */
public class ConstraintSetEx extends ConstraintSet {

    public void safeClone(ConstraintLayout constraintLayout) {
        for (int i = 0, count = constraintLayout.getChildCount(); i < count; i++) {
            final View child = constraintLayout.getChildAt(i);
            // Only direct children are checked; the generated ids stay on the views afterwards.
            if (child.getId() == View.NO_ID) {
                // generateViewId gives ids that don't clash with ids from resources.
                child.setId(View.generateViewId());
            }
        }
        clone(constraintLayout);
    }
}
