/*
 * Full-screen search page that is pushed onto the activity's fragment stack. It returns one
 * SearchModelViewController both as lifecycle callback and as back-key dispatcher. It reports a
 * fixed analytics screen name and builds no view of its own in onGenerateView.
 */
package com.linecorp.linemusic.android.contents.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

public class SearchFragment extends AbstractFragment {

    public static final String TAG = "SearchFragment";

    /**
     * One controller per fragment instance, shared by getLifeCycleCallback and
     * getBackEventListener so both routes reach the same state.
     */
    private final SearchModelViewController modelViewController =
            new SearchModelViewController();

    public static void startFragment(FragmentActivity activity) {
        // Activities that do not implement StackableAccessible get nothing: the method returns
        // without pushing or reporting anything.
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) activity;
        // Registered under TAG, and both extra arguments are null, so the fragment starts with no
        // parameters.
        AppHelper.pushStack(accessible, TAG, SearchFragment.class, null, null);
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        // A new ScreenName object is built on each call, always with the same name.
        return new AnalysisManager.ScreenName("v3_Search_SearchMain");
    }

    @Override
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle param) {
    }

}
