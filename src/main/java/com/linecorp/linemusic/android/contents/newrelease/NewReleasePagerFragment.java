/*
 * A pager screen for new releases, opened through startFragment with the page to show first stored
 * in its arguments under PARAM_DEFAULT_INDEX. Lifecycle and back-key events both go to one
 * NewReleasePagerModelViewController owned by the fragment, and that controller reads the index
 * back. The fragment's own restoreParam ignores the arguments, and it generates no view.
 */
package com.linecorp.linemusic.android.contents.newrelease;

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

public class NewReleasePagerFragment extends AbstractPagerFragment {
    
    public static final String TAG = "NewReleasePagerFragment";
    /**
     * This key is shared with NewReleasePagerModelViewController, which reads the index with 0 as
     * the default.
     */
    public static final String PARAM_DEFAULT_INDEX = "paramDefaultIndex";
    
    private final NewReleasePagerModelViewController modelViewController 
            = new NewReleasePagerModelViewController();
    
    public static void startFragment(FragmentActivity activity, int defaultIndex) {
        // Activities without StackableAccessible are ignored and nothing is pushed.
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }
        
        Stackable.StackableAccessible act = (Stackable.StackableAccessible) activity;
        Bundle args = new Bundle();
        // The index is stored as given; the pager rejects only out-of-range positions when it
        // builds pages or titles.
        args.putInt(PARAM_DEFAULT_INDEX, defaultIndex);
        
        // Unlike NewPlaylistFragment, no animation flag is passed, so the five-argument pushStack
        // form is used.
        AppHelper.pushStack(act, TAG, NewReleasePagerFragment.class, args, null);
    }

    @Override
    public void restoreParam(@NonNull Bundle arguments) {}

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }
    
    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
    
}
