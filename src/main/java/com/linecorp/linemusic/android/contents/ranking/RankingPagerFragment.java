/*
 * Hosts the ranking screen as a pager fragment that hands both its lifecycle and its back-key
 * handling to one RankingPagerModelViewController, created together with the fragment. The
 * fragment keeps no state of its own. It is opened through startFragment, which pushes it onto the
 * activity's stack under its TAG.
 */
package com.linecorp.linemusic.android.contents.ranking;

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

public class RankingPagerFragment extends AbstractPagerFragment {
    public static final String TAG = "RankingPagerFragment";

    private final RankingPagerModelViewController modelViewController = new RankingPagerModelViewController();

    public RankingPagerFragment() {
    }

    /**
     * Does nothing when the activity does not implement Stackable.StackableAccessible, so in that
     * case the caller gets neither an error nor a screen.
     */
    public static void startFragment(FragmentActivity activity) {
        if(activity instanceof Stackable.StackableAccessible) {
            AppHelper.pushStack((Stackable.StackableAccessible)activity, RankingPagerFragment.TAG,
                    RankingPagerFragment.class, null, null);
        }
    }

    @Override
    protected void restoreParam(@NonNull Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Override
    protected BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }
}
