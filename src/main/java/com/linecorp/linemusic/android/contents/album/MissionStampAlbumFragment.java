/*
 * Opens the mission stamp album grid. startFragment pushes this class onto the activity's stack
 * with no arguments, and does nothing when the activity does not support stacking. The fragment
 * reports a fixed analytics screen name and hands lifecycle callbacks to the one
 * MissionStampAlbumModelViewController it owns. It returns null for back-key dispatch.
 */
package com.linecorp.linemusic.android.contents.album;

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

public class MissionStampAlbumFragment extends AbstractFragment {

    public static final String TAG = "MissionStampAlbumFragment";

    /**
     * Only exposed through getLifeCycleCallback; back events are not routed to it.
     */
    private final MissionStampAlbumModelViewController modelViewController = new MissionStampAlbumModelViewController();

    public static void startFragment(@NonNull final FragmentActivity activity) {
        if (activity instanceof Stackable.StackableAccessible == false) {
            return;
        }

        // The Bundle is null because this screen's request takes no id.
        AppHelper.pushStack((Stackable.StackableAccessible) activity, MissionStampAlbumFragment.TAG, MissionStampAlbumFragment.class, null, null);
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // The same string is used as the event category when an album in this grid is selected.
        return new AnalysisManager.ScreenName("v3_Home_MissionStamp_End");
    }

    @Override
    public void restoreParam(@NonNull Bundle obj) {

    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

}
