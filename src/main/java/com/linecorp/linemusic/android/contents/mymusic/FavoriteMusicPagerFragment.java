/*
 * Opens the favorite-music pager by pushing this fragment onto the activity's stack, with the page
 * to show first stored in its arguments. Back-key dispatch and lifecycle callbacks both go to one
 * controller, created the first time either is asked for. The fragment itself restores no
 * arguments and generates no view of its own.
 */
package com.linecorp.linemusic.android.contents.mymusic;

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

public class FavoriteMusicPagerFragment extends AbstractPagerFragment {

    public final static String TAG = "FavoriteMusicPagerFragment";
    public static final String PARAM_DEFAULT_INDEX = "paramDefaultIndex";

    private FavoriteMusicPagerModelViewController modelViewController;

    public FavoriteMusicPagerFragment() {
        super();
    }

    /**
     * Opens the pager on page index 0, the songs tab.
     */
    public static void startFragment(final FragmentActivity activity) {
        startFragment(activity, 0);
    }

    /**
     * Does nothing when the activity does not implement Stackable.StackableAccessible. Otherwise
     * the index is stored under PARAM_DEFAULT_INDEX, which FavoriteMusicPagerModelViewController
     * reads back in onRestoreParam.
     */
    public static void startFragment(final FragmentActivity activity, final int defaultPageIndex) {
        if (activity instanceof Stackable.StackableAccessible) {
            final Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) activity;

            Bundle args = new Bundle();
            args.putInt(PARAM_DEFAULT_INDEX, defaultPageIndex);

            AppHelper.pushStack(accessible, TAG, FavoriteMusicPagerFragment.class, args, null);
        }
    }

    @Override
    protected void restoreParam(@NonNull Bundle bundle) {
    }

    @Nullable
    @Override
    protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController();
    }

    /**
     * The controller is created on first use and then reused, so back-key and lifecycle callbacks
     * reach the same instance.
     */
    public FavoriteMusicPagerModelViewController getModelViewController() {
        if (null == modelViewController) {
            modelViewController = new FavoriteMusicPagerModelViewController();
        }

        return modelViewController;
    }

    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return getModelViewController();
    }
}
