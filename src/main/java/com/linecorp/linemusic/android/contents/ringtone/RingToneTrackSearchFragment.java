/*
 * Opens the ringtone track search screen and gives it the analytics name that matches its mode.
 * startFragment puts the paid-user flag, the ranking track list and the ring-back-tone flag into
 * arguments and pushes this fragment onto the activity's stack. Lifecycle callbacks and back-key
 * handling are both passed to a single search controller, which is created on first use.
 * getScreenName reads the ring-back-tone flag back out of those arguments.
 */
package com.linecorp.linemusic.android.contents.ringtone;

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
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;

public class RingToneTrackSearchFragment extends AbstractFragment {
    public static final String TAG = "RringToneTrackSearchFragment";

    private RingToneTrackSearchModelViewController searchModelViewController;

    public static void startFragment(FragmentActivity activity, boolean isPaidUser, ArrayList<Track> rankingTrackList, boolean isRingBackTone) {
        // Activities that cannot hold a fragment stack are ignored silently, and no fragment is
        // pushed.
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;

        Bundle args = new Bundle();
        args.putBoolean("isPaidUser", isPaidUser);
        // The list travels as a Serializable value, so the Track elements must be serializable
        // whenever the Bundle is serialized.
        args.putSerializable("rankingTrackList", rankingTrackList);
        args.putBoolean("isRingBackTone", isRingBackTone);
        AppHelper.pushStack(stackableAccessible, TAG, RingToneTrackSearchFragment.class, args, null);

    }


    //=============================================================================================
    // Override for Fragment
    //=============================================================================================

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return getSearchModelViewController();
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getSearchModelViewController();
    }

    /**
     * Created on first access, so getLifeCycleCallback and getBackEventListener always return the
     * same controller instance.
     */
    private RingToneTrackSearchModelViewController getSearchModelViewController() {
        if (searchModelViewController == null) {
            searchModelViewController = new RingToneTrackSearchModelViewController();
        }
        return searchModelViewController;
    }

    //=============================================================================================
    // Override for AbstractFragment
    //=============================================================================================

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        Bundle args = getArguments();
        // Without arguments there is no screen name to report.
        if (args == null) {
            return null;
        }

        String screenName;

        // A missing flag defaults to false, which gives the ringtone search name.
        if (args.getBoolean("isRingBackTone", false)) {
            screenName = "v3_Ringbacktone_Search";
        } else {
            screenName = "v3_Ringtone_Search";
        }

        return new AnalysisManager.ScreenName(screenName);
    }
}
