/*
 * One tab of the Top 100 pager. newInstance stores the content type, the GaNameFactory and the
 * analytics screen name for that content type in the fragment's arguments. Because everything is
 * in the arguments, getLifeCycleCallback can rebuild its state from them: on first call it reads
 * them back and creates a TrackRankTabModelViewController, then returns that same instance
 * afterwards. The tab builds no view of its own and leaves parameter restore empty.
 */
package com.linecorp.linemusic.android.contents.ranking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

public class TrackRankTabFragment extends AbstractTabFragment {
    /**
     * These match the pager positions 0–2 in TrackRankPagerModelViewController.getPage, and they
     * are the switch keys in newInstance.
     */
    public static final int CONTENT_TYPE_REALTIME = 0;
    public static final int CONTENT_TYPE_DAILY = 1;
    public static final int CONTENT_TYPE_WEEKLY = 2;

    public static final String PARAM_CONTENT_TYPE = "contentType";
    public static final String PARAM_GA = "ga";

    public static TrackRankTabFragment newInstance(final int contentType, final TrackRankPagerFragment.GaNameFactory gaNameFactory) {
        final TrackRankTabFragment f = new TrackRankTabFragment();

        final Bundle args = new Bundle();
        args.putInt(PARAM_CONTENT_TYPE, contentType);
        args.putSerializable(PARAM_GA, gaNameFactory);

        // Each valid type reads one field of gaNameFactory, so the factory must be non-null. Any
        // other content type stores no "screenName" entry.
        switch (contentType) {
            case CONTENT_TYPE_REALTIME:
                // Uses the same literal "screenName" key as GenreSongEndFragment.startFragment.
                args.putSerializable("screenName", new AnalysisManager.ScreenName(gaNameFactory.realTimeScreenName));
                break;

            case CONTENT_TYPE_DAILY:
                args.putSerializable("screenName", new AnalysisManager.ScreenName(gaNameFactory.dailyScreenName));
                break;

            case CONTENT_TYPE_WEEKLY:
                args.putSerializable("screenName", new AnalysisManager.ScreenName(gaNameFactory.weeklyScreenName));
                break;
        }

        // Everything is in the arguments, so a fragment recreated by Android gets the same values
        // back.
        f.setArguments(args);
        return f;
    }

    /**
     * Created lazily by getLifeCycleCallback and kept for the fragment's lifetime.
     */
    private AbstractModelViewController<?> controller;

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        if (controller == null) {
            final Bundle args = getArguments();

            // A missing content type falls back to realtime. A missing factory comes back as null.
            final int contentType = args.getInt(PARAM_CONTENT_TYPE, CONTENT_TYPE_REALTIME);
            final TrackRankPagerFragment.GaNameFactory gaNameFactory = (TrackRankPagerFragment.GaNameFactory)args.getSerializable(PARAM_GA);

            controller = new TrackRankTabModelViewController(contentType, gaNameFactory);
        }

        return controller;
    }

    @Nullable
    @Override
    public View onGenerateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull final Bundle bundle) {

    }
}
