/*
 * Opens the "you may also like" album list for one album. startFragment stores the album id under
 * "id" and a dominant color under "dominantColor". Those are the same keys that
 * AlbumRecommendationListModelViewController.onRestoreParam reads. It then pushes this class onto
 * the activity's stack. The fragment reports a fixed analytics screen name and hands lifecycle and
 * back-key dispatch to the one controller it owns.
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

public class AlbumRecommendationListFragment extends AbstractFragment {

    public static final String TAG = "AlbumRecommendationListFragment";

    /**
     * getLifeCycleCallback and getBackEventListener both return this object, so both kinds of
     * callback reach the same controller.
     */
    private final AlbumRecommendationListModelViewController modelViewController = new AlbumRecommendationListModelViewController();

    /**
     * Does nothing when the activity is not StackableAccessible. Both values are stored even when
     * null. The controller only checks containsKey, so a null passed here arrives as a null field
     * there.
     */
    public static void startFragment(final FragmentActivity activity, final String albumId, final String dominantcolor) {
        if (activity instanceof Stackable.StackableAccessible == false) {
            return;
        }

        final Bundle args = new Bundle();
        args.putString("id", albumId);
        args.putString("dominantColor", dominantcolor);

        AppHelper.pushStack((Stackable.StackableAccessible) activity, AlbumRecommendationListFragment.TAG, AlbumRecommendationListFragment.class, args, null);
    }

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        // Builds a new ScreenName on every call. The same string is used as the event category
        // when an album in this list is selected.
        return new AnalysisManager.ScreenName("v3_AlbumEnd_YouMayAlsoLikeEnd");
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
