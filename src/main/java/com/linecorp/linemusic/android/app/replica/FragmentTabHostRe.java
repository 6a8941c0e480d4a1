package com.linecorp.linemusic.android.app.replica;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The tab host of the main screen: each tab shows a fragment (FragmentTabHost's behaviour).
 */
public class FragmentTabHostRe extends FragmentTabHost {

    /**
     * Adds no behaviour; both constructors pass straight to FragmentTabHost.
     */
    public FragmentTabHostRe(Context context) {
        super(context);
    }

    public FragmentTabHostRe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
