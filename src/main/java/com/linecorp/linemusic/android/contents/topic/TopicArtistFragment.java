/*
 * Opens the topic artist list screen and hands all of its work to a TopicArtistModelViewController
 * created with the fragment. startFragment puts the topic id and dominant color into a Bundle
 * under "id" and "dominantColor", the keys the controller's onRestoreParam reads. It then pushes
 * the fragment onto the activity's stack. The same controller instance is returned as both the
 * lifecycle callback and the back-key dispatcher.
 */
package com.linecorp.linemusic.android.contents.topic;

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

public class TopicArtistFragment extends AbstractFragment {
    public final static String TAG = "TopicArtistFragment";

    private final TopicArtistModelViewController controller = new TopicArtistModelViewController();

    /**
     * Does nothing, with no error, when the activity is not StackableAccessible. Null values are
     * still stored, so both keys always exist.
     */
    public static void startFragment(final FragmentActivity activity, final String id, final String dominantColor) {
        if (activity instanceof Stackable.StackableAccessible) {
            final Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;
            final Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("dominantColor", dominantColor);
            AppHelper.pushStack(stackable, TAG, TopicArtistFragment.class, bundle, null);
        }
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

    @Nullable
    @Override
    public View onGenerateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // The controller uses this same string as the category when it logs artist taps.
        return new AnalysisManager.ScreenName("v3_Home_TopicsEnd_Artists");
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return controller;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return controller;
    }
}
