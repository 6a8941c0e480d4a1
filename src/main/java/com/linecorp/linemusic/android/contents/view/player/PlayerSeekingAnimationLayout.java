package com.linecorp.linemusic.android.contents.view.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Mark shown over the album art when a tap on its edge seeks 10 seconds back or forward: it shows
 * "« 10" or "10 »" and fades out.
 */
public class PlayerSeekingAnimationLayout extends FrameLayout {

    /**
     * Fade in over 200 ms. The fade out starts 400 ms after show and takes 300 ms, so the mark is
     * gone 700 ms after a tap.
     */
    private static final long SHOW_DURATION = 200L;
    private static final long HIDE_DELAY = 400L;
    private static final long HIDE_DURATION = 300L;

    public enum Type {
        BACK("\u00ab 10"),
        FORWARD("10 \u00bb");

        final String label;

        Type(String label) {
            this.label = label;
        }
    }

    private final TextView labelView;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(HIDE_DURATION).start();
        }
    };

    public PlayerSeekingAnimationLayout(Context context) {
        this(context, null);
    }

    public PlayerSeekingAnimationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSeekingAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setTextSize(18);
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Hidden until show() is called. The label starts as FORWARD.
        setAlpha(0f);
        setType(Type.FORWARD);
    }

    public void setType(Type type) {
        labelView.setText(type.label);
    }

    /**
     * Shows the mark and fades it out again; a second tap while it shows restarts the fade.
     */
    public void show() {
        // Drops the pending fade out and any running fade, so the fade in starts from the current
        // alpha.
        removeCallbacks(hideRunnable);
        animate().cancel();
        animate().alpha(1f).setDuration(SHOW_DURATION).start();
        // The hide delay counts from the start of the fade in, not from its end.
        postDelayed(hideRunnable, HIDE_DELAY);
    }
}
