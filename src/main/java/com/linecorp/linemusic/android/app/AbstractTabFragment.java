/*
 * Base fragment for pager pages. It relays selection and deselection from the pager to its
 * lifecycle callback when that callback is a PagerSelectListener, and reports the screen name on
 * each selection instead of on start.
 */
package com.linecorp.linemusic.android.app;

import com.linecorp.linemusic.android.app.AbstractPagerFragment.PagerSelectListener;

public abstract class AbstractTabFragment
    extends AbstractFragment
    implements PagerSelectListener {

    public AbstractTabFragment() {
    }

    @Override
    protected final boolean shouldScreenNameOnStart() {
        return false;
    }

    @Override
    protected BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    public void onPageSelected() {
        LifeCycleCallback lifeCycleCallback = getLifeCycleCallback();
        if (!(lifeCycleCallback instanceof PagerSelectListener)) return;
        PagerSelectListener pagerSelectListener = (PagerSelectListener)lifeCycleCallback;
        pagerSelectListener.onPageSelected();

        // Reached only when the callback was notified, so a page whose callback is not a
        // PagerSelectListener reports nothing.
        reportScreenName();
    }

    @Override
    public void onPageDeselected() {
        LifeCycleCallback lifeCycleCallback = getLifeCycleCallback();
        if (lifeCycleCallback == null) return;
        if (!(lifeCycleCallback instanceof PagerSelectListener)) return;
        PagerSelectListener pagerSelectListener = (PagerSelectListener)lifeCycleCallback;
        pagerSelectListener.onPageDeselected();
    }
}
