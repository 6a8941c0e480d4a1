/*
 * Opens a screen listing one genre's popular songs and passes its work to a
 * GenreSongEndModelViewController. startFragment puts the genre id, title and an analytics screen
 * name into a Bundle and pushes this fragment class onto the activity's stack under TAG. The
 * controller reads the id and title back through the same PARAM_ keys. The fragment builds no view
 * of its own and returns that controller as its lifecycle callback.
 */
package com.linecorp.linemusic.android.contents.ranking;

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

/**
 * Genre popular song list
 */
public class GenreSongEndFragment extends AbstractFragment {
    public static final String TAG = "GenreSongEndFragment";

    /**
     * GenreSongEndModelViewController.onRestoreParam reads these same keys, so renaming one here
     * breaks the lookup there.
     */
    public static final String PARAM_GENRE_ID = "genreId";
    public static final String PARAM_TITLE = "title";

    /**
     * Created together with the fragment, so each fragment instance has exactly one controller,
     * and getLifeCycleCallback always returns that same object.
     */
    private final GenreSongEndModelViewController controller = new GenreSongEndModelViewController();

    /**
     * If the activity does not implement StackableAccessible, this returns silently: nothing is
     * pushed and no error is raised.
     */
    public static void startFragment(@NonNull final FragmentActivity activity, @NonNull final String genreId, @NonNull final String genreTitle, @NonNull final String screenName) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        final Stackable.StackableAccessible accessible = (Stackable.StackableAccessible)activity;

        final Bundle extras = new Bundle();
        extras.putString(PARAM_GENRE_ID, genreId);
        extras.putString(PARAM_TITLE, genreTitle);
        // The screen name goes under the literal key "screenName", which is not a PARAM_ constant.
        // TrackRankTabFragment.newInstance uses the same literal.
        extras.putSerializable("screenName", new AnalysisManager.ScreenName(screenName));

        AppHelper.pushStack(accessible, TAG, GenreSongEndFragment.class, extras, null);
    }

    @Nullable
    @Override
    public View onGenerateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return controller;
    }

    @Override
    public void restoreParam(@NonNull final Bundle bundle) {

    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        // This screen supplies no back dispatch. TrackRankPagerFragment returns its controller
        // here instead.
        return null;
    }

}
