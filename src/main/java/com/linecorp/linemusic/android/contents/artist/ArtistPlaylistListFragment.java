/*
 * Opens the screen listing an artist's playlists by pushing this fragment onto the activity's
 * stack, with the artist id and dominant color in its bundle. Lifecycle and back-key events go to
 * one controller that is created together with the fragment. The fragment reports its own
 * analytics screen name and builds no view of its own.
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

public class ArtistPlaylistListFragment extends AbstractFragment {
    public static final String TAG = "ArtistPlaylistListFragment";

    /**
     * Returns without pushing when the activity cannot host stacked screens. The id and color are
     * stored under the keys id and dominantColor, and a null color is stored as well.
     */
    public static void startFragment(FragmentActivity fragmentActivity, String artistId, String dominantColor) {
        if (!(fragmentActivity instanceof Stackable.StackableAccessible)) {
            return;
        }
        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) fragmentActivity;

        Bundle paramBundle = new Bundle();
        paramBundle.putString("id", artistId);
        paramBundle.putString("dominantColor", dominantColor);

        AppHelper.pushStack(stackable, TAG, ArtistPlaylistListFragment.class, paramBundle, null);
    }

    /**
     * Created with the fragment and returned by both callback getters, so they share one instance.
     */
    private final ArtistPlaylistListModelViewController modelViewController = new ArtistPlaylistListModelViewController();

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
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_ArtistEnd_PlaylistsEnd");
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }
}
