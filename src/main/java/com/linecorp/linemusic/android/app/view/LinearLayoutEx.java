package com.linecorp.linemusic.android.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of the empty and error layouts (v3_empty_*), which ResultViewHelper inflates and the
 * model view controllers hold as their empty view.
 */
public class LinearLayoutEx extends LinearLayout {

    public LinearLayoutEx(Context context) {
        super(context);
    }

    public LinearLayoutEx(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The minimum height the layer layout keeps for this view when it is an empty view.
     */
    public int getMinHeight() {
        // Same value as getMinimumHeight(); 0 unless a minimum height was set in the layout or in
        // code.
        return getMinimumHeight();
    }
}
