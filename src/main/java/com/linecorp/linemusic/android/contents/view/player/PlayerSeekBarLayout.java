package com.linecorp.linemusic.android.contents.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * Holds the full player's PlayerSeekBar, centred vertically, and tells whether the user is
 * dragging it, so position updates from the service don't move the thumb under the finger.
 */
public class PlayerSeekBarLayout extends FrameLayout {

    private final PlayerSeekBar seekBar;

    private boolean positionSeeking = false;

    private SeekBar.OnSeekBarChangeListener outerListener;

    /**
     * Height the layout was first laid out with; decideHeight works from it.
     */
    private int baseHeight = 0;

    public PlayerSeekBarLayout(Context context) {
        this(context, null);
    }

    public PlayerSeekBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSeekBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        seekBar = new PlayerSeekBar(context);
        // Max stays 0 until setSeekBarMax is called.
        seekBar.setMax(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (outerListener != null) {
                    outerListener.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Set before the outer listener runs, so that listener already sees
                // isPositionSeeking as true.
                positionSeeking = true;
                if (outerListener != null) {
                    outerListener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Cleared before the outer listener runs, so position updates it triggers are not
                // held back.
                positionSeeking = false;
                if (outerListener != null) {
                    outerListener.onStopTrackingTouch(bar);
                }
            }
        });
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        outerListener = listener;
    }

    public void setSeekBarEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public void setSeekBarMax(int max) {
        seekBar.setMax(max);
    }

    public void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public boolean isPositionSeeking() {
        return positionSeeking;
    }

    /**
     * Back to the resting state: thumb at the start, not scaled, not seeking.
     */
    public void initStatus() {
        positionSeeking = false;
        seekBar.setProgress(0);
        seekBar.initStatus();
    }

    /**
     * Gives the layout its first height less subtractHeight, never less than the seek bar itself.
     */
    public void decideHeight(int subtractHeight) {
        // The first non-zero height is kept. Each call subtracts from it, not from a height an
        // earlier call set, so repeated calls don't shrink the layout further.
        if (baseHeight <= 0) {
            baseHeight = getHeight();
        }
        // Before the first layout the height is 0, so nothing changes; a later call tries again.
        if (baseHeight <= 0) {
            return;
        }

        // A negative subtractHeight counts as 0. Example: base 120 px and seek bar 40 px; subtract
        // 50 gives 70, subtract 100 gives 40.
        final int height = Math.max(seekBar.getHeight(), baseHeight - Math.max(0, subtractHeight));
        ViewUtils.setHeight(this, height, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
