/*
 * Opens the public playlist screen as a stacked fragment and hands its lifecycle and back-key
 * events to one PublicPlaylistPagerModelViewController, which builds the two tabs. startFragment
 * is the entry point. The TabType values and the PARAM_TABTYPE key are shared with the
 * controllers: the pager controller puts a tab type into each page's arguments and the tab
 * controller reads it back.
 */
package com.linecorp.linemusic.android.contents.publicplaylist;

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

public class PublicPlaylistPagerFragment extends AbstractPagerFragment {
    public static final String TAG = "PublicPlaylistPagerFragment";
    public static final String PARAM_TABTYPE = "paramTabType";

    /**
     * Returns without doing anything when the activity does not implement
     * Stackable.StackableAccessible, so an unsupported host gets no error and no new screen.
     */
    public static void startFragment(FragmentActivity activity) {
        if (!(activity instanceof Stackable.StackableAccessible)) return;

        AppHelper.pushStack((Stackable.StackableAccessible) activity, TAG,
                PublicPlaylistPagerFragment.class, null, null);
    }

    public enum TabType {
        TREND,
        TIMELINE
    }

    /**
     * This single instance answers both getLifeCycleCallback and getBackEventListener.
     */
    private final PublicPlaylistPagerModelViewController modelViewController =
            new PublicPlaylistPagerModelViewController();

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }
}
