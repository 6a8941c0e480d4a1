/*
 * Opens a three-tab Top 100 ranking pager. Each public starter picks a GaNameFactory (HOME or
 * CHART) and a starting page, stores both in a Bundle and pushes this fragment onto the activity's
 * stack under TAG. TrackRankPagerModelViewController reads those values back and gives the same
 * factory to every tab, so a tab's analytics screen name depends on how the pager was opened. The
 * fragment generates no view itself and returns its one controller both as lifecycle callback and
 * as back event listener.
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

/**
 * Track ranking top 100 pager
 */
public class TrackRankPagerFragment extends AbstractPagerFragment {
    /**
     * Each constant carries four analytics screen names. TrackRankTabFragment.newInstance picks
     * realTimeScreenName, dailyScreenName or weeklyScreenName by content type; for example, CHART
     * with the daily tab gives "v3_Chart_SongsTop100End_Daily". As an enum it can go through the
     * Bundle as a Serializable.
     */
    public enum GaNameFactory {
        HOME("v3_Home_Top100End",
             "v3_Home_Top100End_Realtime",
             "v3_Home_Top100End_Daily",
             "v3_Home_Top100End_Weekly"),

        CHART("v3_Chart_SongsTop100End",
             "v3_Chart_SongsTop100End_Realtime",
             "v3_Chart_SongsTop100End_Daily",
             "v3_Chart_SongsTop100End_Weekly"),
        ;

        public final String screenName;
        public final String realTimeScreenName;
        public final String dailyScreenName;
        public final String weeklyScreenName;

        GaNameFactory(final String screenName,
                final String realTimeScreenName,
                final String dailyScreenName,
                final String weeklyScreenName) {
            this.screenName = screenName;
            this.realTimeScreenName = realTimeScreenName;
            this.dailyScreenName = dailyScreenName;
            this.weeklyScreenName = weeklyScreenName;
        }
    }

    public static final String TAG = "TrackRankPagerFragment";

    /**
     * The value "ga" matches TrackRankTabFragment.PARAM_GA, but the two are separate constants.
     */
    public static final String PARAM_GA = "ga";
    public static final String PARAM_DEFAULT_INDEX = "paramDefaultIndex";

    /**
     * Opens on page 0, the realtime tab.
     */
    public static void startFragmentHomeType(@NonNull final FragmentActivity activity) {
        startFragment(activity, GaNameFactory.HOME, 0);
    }

    /**
     * defaultPage is passed through unchecked. The controller returns it as its default page
     * index.
     */
    public static void startFragmentHomeType(@NonNull final FragmentActivity activity, int defaultPage) {
        startFragment(activity, GaNameFactory.HOME, defaultPage);
    }

    /**
     * The chart entry point has no page argument, so it always opens on page 0.
     */
    public static void startFragmentChartType(@NonNull final FragmentActivity activity) {
        startFragment(activity, GaNameFactory.CHART, 0);
    }

    /**
     * If the activity does not implement StackableAccessible, this returns silently and nothing is
     * pushed.
     */
    private static void startFragment(@NonNull final FragmentActivity activity, final GaNameFactory factory, final int defaultIndex) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        final Stackable.StackableAccessible accessible = (Stackable.StackableAccessible)activity;

        final Bundle extras = new Bundle();
        extras.putSerializable(PARAM_GA, factory);
        extras.putInt(PARAM_DEFAULT_INDEX, defaultIndex);

        AppHelper.pushStack(accessible, TAG, TrackRankPagerFragment.class, extras, null);
    }

    /**
     * A single controller per fragment. getLifeCycleCallback and getBackEventListener both return
     * this same object.
     */
    private final TrackRankPagerModelViewController controller = new TrackRankPagerModelViewController();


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
        return controller;
    }
}
