/*
 * Opens the topic list screen by pushing it onto the activity's fragment stack. It gives one owned
 * TopicListModelViewController both the lifecycle and the back-key events. startFragment does
 * nothing for activities that are not Stackable.StackableAccessible.
 */
package com.linecorp.linemusic.android.contents.topic;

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

/**
 * Home > Tab > Topic
 * V3_Home_TopicsMain
 */
public class TopicListFragment extends AbstractFragment {

    /**
     * Used as the stack tag when the fragment is pushed.
     */
    public static final String TAG = "TopicListFragment";

    public static void startFragment(FragmentActivity activity, @Nullable String referrerOfScreenName) {
        if (!(activity instanceof Stackable.StackableAccessible)) return;

        Bundle param = null;
        // A null or empty referrer leaves param null, so the fragment is pushed with no bundle at
        // all.
        if (!TextUtils.isEmpty(referrerOfScreenName)) {
            param = new Bundle();
            param.putString("referrerOfScreenName", referrerOfScreenName);
        }

        // Pushed with no result callback.
        AppHelper.pushStack(((Stackable.StackableAccessible) activity),
                TAG, // Tag
                TopicListFragment.class, // Class
                param, // Param
                null); // Callback
    }

    /**
     * This single controller serves as both the lifecycle callback and the back-key dispatcher.
     */
    private final TopicListModelViewController modelViewController = new TopicListModelViewController();

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_Home_TopicsMain");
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
    public View onGenerateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Returns null instead of inflating a view of its own.
        return null;
    }

    /**
     * Reads nothing from the bundle, so the referrer parameter is not used by this method.
     */
    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

}
