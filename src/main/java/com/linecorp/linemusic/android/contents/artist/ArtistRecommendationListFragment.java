/*
 * Opens the similar-artists screen by pushing this fragment onto the activity's stack, with the
 * artist id and dominant color as arguments. The fragment draws no view and reads no arguments
 * itself. Lifecycle and back-key events go to an ArtistRecommendationListModelViewController,
 * created on first use. That controller's onRestoreParam reads the same "id" and "dominantColor"
 * keys that startFragment writes.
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
 * 아티스트: 비슷한 아티스트
 */
public class ArtistRecommendationListFragment extends AbstractFragment {
    public static final String TAG = "ArtistRecommendationListFragment";

    private ArtistRecommendationListModelViewController modelViewController;

    /**
     * Does nothing when the activity cannot host stacked screens. Otherwise it pushes this class
     * under TAG, putting id and dominantColor into the bundle as given, even when they are null.
     */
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
                ArtistRecommendationListFragment.class,
                params,
                null);
    }

    @Nullable
    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return getModelViewController();
    }

    /**
     * Created on the first call and kept, so the lifecycle and back-key paths both get the same
     * controller instance.
     */
    public ArtistRecommendationListModelViewController getModelViewController() {
        if (modelViewController == null) {
            modelViewController = new ArtistRecommendationListModelViewController();
        }

        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController();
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
        // The same string is used by the controller as its analytics category when a row is
        // tapped.
        return new AnalysisManager.ScreenName("v3_ArtistEnd_YouMayAlsoLikeEnd");
    }
}
