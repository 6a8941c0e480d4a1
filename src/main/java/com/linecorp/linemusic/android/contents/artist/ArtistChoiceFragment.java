/*
 * Shows a list of artists supplied by the caller, pushing this fragment onto the activity's stack
 * with the list serialized in its bundle. The bundle key is the public PARAM_ARTIST_LIST constant,
 * which the choice controller reads when it restores its parameters. Lifecycle and back-key events
 * go to one controller that is created lazily.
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
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.model.artist.Artist;

import java.util.ArrayList;

public class ArtistChoiceFragment extends AbstractFragment {
    public static final String TAG = "ListenedPlaylistFragment";
    /**
     * Shared with ArtistChoiceModelViewController, which reads the list back under this key.
     */
    public static final String PARAM_ARTIST_LIST = "paramArtistList";

    /**
     * Returns without pushing when the activity cannot host stacked screens. A null list is still
     * stored, and the controller then sets no data.
     */
    public static void startFragment(FragmentActivity fragmentActivity, ArrayList<Artist> artistList) {
        if (fragmentActivity instanceof Stackable.StackableAccessible == false) {
            return;
        }
        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) fragmentActivity;

        Bundle paramBundle = new Bundle();
        paramBundle.putSerializable(PARAM_ARTIST_LIST, artistList);
        AppHelper.pushStack(stackable, TAG, ArtistChoiceFragment.class, paramBundle, null);
    }

    private ArtistChoiceModelViewController modelViewController;

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return getModelViewController();
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController();
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

    /**
     * Creates the controller on first use and returns that same instance afterwards, so both
     * callback getters share it.
     */
    public ArtistChoiceModelViewController getModelViewController() {
        if (modelViewController == null) {
            modelViewController = new ArtistChoiceModelViewController();
        }
        return modelViewController;
    }
}
