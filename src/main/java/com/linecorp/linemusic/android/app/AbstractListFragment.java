/*
 * Fragment base for list screens whose behaviour sits in an AbstractListModelViewController: the
 * controller is created once in the constructor and serves as the lifecycle callback. The
 * view-generation, parameter and back-key hooks are fixed, so the view comes from the callback's
 * onCreateView and no back-key listener is registered. The static startFragment pushes a list
 * fragment onto the host's stack through AppHelper.
 */
package com.linecorp.linemusic.android.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.helper.AppHelper;

public abstract class AbstractListFragment extends AbstractFragment {

    /**
     * Shorthand method to startFragment
     *
     * @param activity  - Caller Activity
     * @param tag  - Pushed Fragment tag name
     * @param fragment  - Pushed Fragment
     */
    public static void startFragment(FragmentActivity activity, String tag, Class<? extends AbstractListFragment> fragment) {
        startFragment(activity, tag, fragment, null);
    }
    /**
     * Shorthand method to startFragment
     *
     * @param activity  - Caller Activity
     * @param tag  - Pushed Fragment tag name
     * @param fragment  - Pushed Fragment
     * @param bundle - Fragment bundle
     */
    public static void startFragment(FragmentActivity activity, String tag, Class<? extends AbstractListFragment> fragment, Bundle bundle) {
        // Does nothing, without error, when the activity is not stackable, the tag is empty or the
        // class is null.
        if(!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        if(TextUtils.isEmpty(tag)) {
            return;
        }

        if(fragment == null) {
            return;
        }

        AppHelper.pushStack((Stackable.StackableAccessible) activity, tag, fragment, bundle, null);
    }

    private final AbstractListModelViewController<?> modelViewController;

    public AbstractListFragment() {
        super();
        // Called from the base constructor, so prepareModelViewController runs before a subclass's
        // own field initializers and constructor body.
        this.modelViewController = prepareModelViewController();
    }

    protected abstract AbstractListModelViewController<?> prepareModelViewController();

    @Override
    protected final LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Override
    protected final BackKeyListener.BackKeyDispatch getBackEventListener() {
        // Returning null means onResume and onPause never register a back-key listener for list
        // fragments.
        return null;
    }

    @Override
    @Nullable
    protected final View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null hands view creation to the controller through the lifecycle callback.
        return null;
    }

    @Override
    protected final void restoreParam(@NonNull Bundle bundle) {

    }
}
