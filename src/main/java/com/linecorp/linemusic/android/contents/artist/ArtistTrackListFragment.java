/*
 * Opens an artist's all-tracks screen by pushing this fragment onto the activity's stack.
 * startFragment returns without doing anything when the activity cannot stack screens. Otherwise
 * it stores the artist id and dominant color under "id" and "dominantColor". Lifecycle, back-key
 * events and the screen name are all delegated to one ArtistTrackListModelViewController. The
 * fragment makes no view and reads no arguments itself.
 */
package com.linecorp.linemusic.android.contents.artist;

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
 * [아티스트] 인기곡 전체 곡 리스트
 */
public class ArtistTrackListFragment extends AbstractFragment {
    public static final String TAG = "ArtistTrackListFragment";

    /**
     * Created together with the fragment and never replaced, so every delegate method returns this
     * same instance.
     */
    private final ArtistTrackListModelViewController modelViewController = new ArtistTrackListModelViewController();

    public static void startFragment(FragmentActivity activity, String id, String dominantColor) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        final Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;
        Bundle params = new Bundle();

        params.putString("id", id);
        params.putString("dominantColor", dominantColor);

        AppHelper.pushStack(stackableAccessible,
                TAG,
                ArtistTrackListFragment.class,
                params,
                null);
    }

    @Nullable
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

    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // The screen name comes from the controller rather than being fixed here.
        return modelViewController.getScreenName();
    }
}
