/*
 * Opens a local-music track list screen for an album or an artist and names it for analytics.
 * startFragment packs a mode, a source id and a track id into the arguments and pushes this
 * fragment onto the activity's stack, and the model view controller reads those same keys back.
 * Lifecycle and back-key handling both go to one controller, and getScreenName maps the mode to an
 * analytics screen name.
 */
package com.linecorp.linemusic.android.contents.mymusic;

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

public class LocalMusicTrackEndFragment extends AbstractFragment {

    private LocalMusicTrackEndModelViewController modelViewController;

    public enum Mode {
        LOCAL_MUSIC_TRACK_ALBUM,
        LOCAL_MUSIC_TRACK_ARTIST
    }

    /**
     * Argument keys written by startFragment and read by the controller's onRestoreParam, so
     * renaming one breaks that handoff.
     */
    public static final String PARAM_MODE = "paramMode";
    public static final String PARAM_ID = "paramId";
    public static final String PARAM_TRACK_ID = "paramTrackId";

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return getModelViewController();
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController();
    }

    /**
     * Creates the controller on the first call only, so the lifecycle and back-key hooks get the
     * same instance.
     */
    public LocalMusicTrackEndModelViewController getModelViewController() {
        if(modelViewController == null) {
            modelViewController = new LocalMusicTrackEndModelViewController();
        }
        return modelViewController;
    }

    @Override
    public void restoreParam(@NonNull Bundle args) {

    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        Bundle args = getArguments();
        // No arguments, no mode key, or a mode that matches neither case all give a null screen
        // name.
        if (args == null) {
            return null;
        }

        AnalysisManager.ScreenName screenName = null;
        boolean isExists = args.containsKey(PARAM_MODE);
        if (isExists) {
            Mode value = (Mode) args.getSerializable(PARAM_MODE);
            if (value == Mode.LOCAL_MUSIC_TRACK_ALBUM) {
                screenName = new AnalysisManager.ScreenName("v3_My_Local_AlbumsEnd");
            } else if (value == Mode.LOCAL_MUSIC_TRACK_ARTIST) {
                screenName = new AnalysisManager.ScreenName("v3_My_Local_ArtistsEnd");
            }
        }
        return screenName;
    }

    public static void startFragment(final FragmentActivity fragmentActivity, final Mode mode, final String sourceId, final String trackId) {
        // An activity that cannot hold a fragment stack gets no screen and no error.
        if(!(fragmentActivity instanceof Stackable.StackableAccessible)) {
            return;
        }
        final Stackable.StackableAccessible referenceHolder = (Stackable.StackableAccessible)fragmentActivity;

        Bundle args = new Bundle();
        // The mode goes in as a Serializable, which is how getScreenName and the controller read
        // it back.
        args.putSerializable(PARAM_MODE, mode);
        args.putString(PARAM_ID, sourceId);
        args.putString(PARAM_TRACK_ID, trackId);
        AppHelper.pushStack(referenceHolder, "AbstractFragment", LocalMusicTrackEndFragment.class, args, null);
    }
}
