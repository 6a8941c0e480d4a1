/*
 * A fragment for the artists pager that passes its lifecycle and back-key dispatch to one
 * ArtistsPagerModelViewController it owns. startFragment pushes this class onto the activity's
 * stack under TAG, and silently does nothing for an activity that is not StackableAccessible.
 */
package com.linecorp.linemusic.android.contents.artist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;

public class ArtistsPagerFragment extends AbstractPagerFragment {
    /**
     * The argument key under which the pager stores each tab fragment's TabType.
     */
    public static final String PARAM_TABTYPE = "paramTabType";
    public static final String TAG = "ArtistsPagerFragment";

    public static void startFragment(FragmentActivity activity) {
        // The default adds the fragment to the back stack.
        startFragment(activity, true);
    }
    public static void startFragment(FragmentActivity activity, boolean addToStack) {
        if(!(activity instanceof Stackable.StackableAccessible)) return;
        AppHelper.pushStack((Stackable.StackableAccessible)activity, TAG, ArtistsPagerFragment.class, null, null, addToStack);
    }

    public enum TabType {
        FEATURED,
        FOR_YOU
    }

    /**
     * The same instance serves as both the lifecycle callback and the back-key dispatcher, so both
     * see the same state.
     */
    private final ArtistsPagerModelViewController pagerController = new ArtistsPagerModelViewController();

    @Override
    public void restoreParam(@NonNull Bundle paramMap) {
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return pagerController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return pagerController;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
