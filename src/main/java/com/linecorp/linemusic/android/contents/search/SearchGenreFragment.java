/*
 * Genre browse page built the same way as SearchFragment. A SearchGenreModelViewController serves
 * as both lifecycle callback and back-key dispatcher, and this class supplies no view and no
 * screen name of its own.
 */
package com.linecorp.linemusic.android.contents.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

public class SearchGenreFragment extends AbstractFragment {

    public static final String TAG = "SearchGenreFragment";

    /**
     * Created with the fragment and returned by both getters below, so lifecycle and back-key
     * events reach one controller.
     */
    private SearchGenreModelViewController modelViewController =
            new SearchGenreModelViewController();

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
        // Defers to AbstractFragment's screen name rather than naming this screen.
        return super.getScreenName();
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
