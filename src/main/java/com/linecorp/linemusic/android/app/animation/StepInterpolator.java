/*
 * Snaps animation progress to discrete steps. With step 4, input 0.3 gives round(1.2) / 4 = 0.25.
 * A step of zero or less passes the input through unchanged.
 */
package com.linecorp.linemusic.android.app.animation;

import android.view.animation.Interpolator;

public class StepInterpolator implements Interpolator {

    private final float step;

    public StepInterpolator(float step) {
        this.step = step;
    }

    @Override
    public float getInterpolation(float input) {
        if (step <= 0f) {
            return input;
        } else {
            return Math.round(input * step) / step;
        }
    }
}
