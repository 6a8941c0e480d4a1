/*
 * Opens and hosts the album detail screen. The static startFragment packs an album id, an optional
 * track id and an optional screen name into a Bundle, then pushes this class onto the host
 * activity's stack through AppHelper.pushStack. Each instance owns one
 * AlbumDetailModelViewController and hands it both lifecycle and back-key dispatch. onGenerateView
 * returns null and restoreParam is empty.
 */
package com.linecorp.linemusic.android.contents.album;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

public class AlbumDetailFragment extends AbstractFragment {

    public static final String TAG = "AlbumDetailFragment";

    /**
     * Bundle keys under which startFragment stores the album id and the track id.
     */
    public static final String PARAM_ALBUM_ID              = "albumId";
    public static final String PARAM_TRACK_ID              = "trackId";

    /**
     * One controller per fragment. getLifeCycleCallback and getBackEventListener both return this
     * same object, so it must implement both LifeCycleCallback and BackKeyDispatch.
     */
    private final AlbumDetailModelViewController modelViewController = new AlbumDetailModelViewController();

    /**
     * Returns silently when the activity cannot host stacked fragments, so the caller gets no
     * error for an unsupported activity. The screen name goes under the literal key "screenName",
     * not under a PARAM_ constant.
     */
    public static void startFragment(final FragmentActivity activity, @NonNull final String albumId, @Nullable final String trackId, @Nullable final AnalysisManager.ScreenName screenName) {
        if (activity instanceof Stackable.StackableAccessible == false) {
            return;
        }

        final Bundle args = new Bundle();
        args.putString(PARAM_ALBUM_ID, albumId);
        if (TextUtils.isEmpty(PARAM_TRACK_ID) == false) {
            args.putString(PARAM_TRACK_ID, trackId);
        }
        // A null screen name is left out of the Bundle instead of being stored as null.
        if (screenName != null) {
            args.putSerializable("screenName", screenName);
        }
        // TAG is passed as the tag of the new stack entry, alongside the class and the Bundle
        // built above.
        AppHelper.pushStack((Stackable.StackableAccessible) activity, AlbumDetailFragment.TAG, AlbumDetailFragment.class, args, null);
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
        return modelViewController;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
