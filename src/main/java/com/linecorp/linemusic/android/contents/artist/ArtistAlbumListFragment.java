/*
 * Opens the screen listing an artist's albums by pushing this fragment onto the activity's stack,
 * and hands lifecycle and back-key events to one controller created with the fragment.
 * startFragment packs the artist id and dominant color into a bundle under the same keys the album
 * list controller reads when it restores its parameters. The fragment builds no view of its own
 * and reports its analytics screen name.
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

public class ArtistAlbumListFragment extends AbstractFragment {
    public static final String TAG = "ArtistAlbumListFragment";

    /**
     * Does nothing when the activity cannot host stacked screens; the cast below relies on this
     * check.
     */
    public static void startFragment(FragmentActivity fragmentActivity, String artistId, String dominantColor) {
        if (!(fragmentActivity instanceof Stackable.StackableAccessible)) {
            return;
        }
        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) fragmentActivity;

        Bundle paramBundle = new Bundle();
        paramBundle.putString("id", artistId);
        paramBundle.putString("dominantColor", dominantColor);

        AppHelper.pushStack(stackable, TAG, ArtistAlbumListFragment.class, paramBundle, null);
    }

    /**
     * Created once per fragment and returned by both callback getters, so lifecycle and back-key
     * events reach the same object.
     */
    private final ArtistAlbumListModelViewController modelViewController = new ArtistAlbumListModelViewController();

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
        return new AnalysisManager.ScreenName("v3_ArtistEnd_AlbumsEnd");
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
