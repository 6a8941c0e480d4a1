/*
 * Opens the artist detail screen by pushing this fragment onto the activity's stack, with the
 * artist id and an optional analytics screen name in its bundle. Lifecycle and back-key events are
 * routed to one controller, which is created the first time either getter asks for it. The
 * fragment builds no view of its own.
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

public class ArtistDetailFragment extends AbstractFragment {
    public static final String TAG = "ArtistDetailFragment";
    /**
     * Does nothing when the activity cannot host stacked screens.
     */
    public static void startFragment(FragmentActivity fragmentActivity, @NonNull String artistId, @Nullable AnalysisManager.ScreenName subScreenName) {
        if (fragmentActivity instanceof Stackable.StackableAccessible == false) {
            return;
        }
        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) fragmentActivity;

        Bundle paramBundle = new Bundle();
        paramBundle.putString("id", artistId);
        // The screenName key is written only for a non-null name, so a missing key means the
        // caller gave no name.
        if(subScreenName != null) {
            paramBundle.putSerializable("screenName", subScreenName);
        }
        AppHelper.pushStack(stackable, TAG, ArtistDetailFragment.class, paramBundle, null);
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }

    private ArtistDetailModelViewController modelViewController;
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

    /**
     * Lazy creation keeps a single controller per fragment, because getLifeCycleCallback and
     * getBackEventListener both return it.
     */
    public ArtistDetailModelViewController getModelViewController() {
        if (modelViewController == null) {
            modelViewController = new ArtistDetailModelViewController();
        }

        return modelViewController;
    }
}
