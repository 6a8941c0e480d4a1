/*
 * Opens the topic album list screen and hands all of its work to a TopicAlbumModelViewController
 * created with the fragment. startFragment puts the topic id and dominant color into a Bundle
 * under "id" and "dominantColor", the keys the controller's onRestoreParam reads back. It then
 * pushes this fragment onto the activity's stack. The one controller instance serves as both the
 * lifecycle callback and the back-key dispatcher, so both paths share its state.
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

public class TopicAlbumFragment extends AbstractFragment {
    public final static String TAG = "TopicAlbumFragment";

    private final TopicAlbumModelViewController controller = new TopicAlbumModelViewController();

    /**
     * Does nothing, with no error, when the activity is not StackableAccessible. Both values are
     * stored even when null, so the keys always exist in the Bundle.
     */
    public static void startFragment(final FragmentActivity activity, final String id, final String dominantColor) {
        if (activity instanceof Stackable.StackableAccessible) {
            final Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;
            final Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("dominantColor", dominantColor);
            AppHelper.pushStack(stackable, TAG, TopicAlbumFragment.class, bundle, null);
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
        // This analytics screen name is the same string the controller uses as the category when
        // it logs album taps.
        return new AnalysisManager.ScreenName("v3_Home_TopicsEnd_Albums");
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
