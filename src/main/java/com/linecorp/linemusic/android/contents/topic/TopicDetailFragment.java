/*
 * Opens the topic detail screen and hands its work to a TopicDetailModelViewController created
 * with the fragment. The framework reaches that controller as both the lifecycle callback and the
 * back-key dispatcher. startFragment stores the topic id under "id" and, only when one is given,
 * the referring screen name under "referrerOfScreenName", then pushes the fragment onto the
 * activity's stack. Its analytics screen name, v3_Home_TopicsEnd, is the prefix of the album and
 * artist list screens' names.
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

public class TopicDetailFragment extends AbstractFragment {
    public final static String TAG = "TopicDetailFragment";

    private final TopicDetailModelViewController controller = new TopicDetailModelViewController();

    public static void startFragment(final FragmentActivity activity, final @NonNull String id, final @Nullable String referrerOfScreenName) {
        // When the activity cannot reach the stack, nothing is pushed and no error is raised.
        if (activity instanceof Stackable.StackableAccessible) {
            final Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;
            final Bundle bundle = new Bundle();
            bundle.putString("id", id);
            // TextUtils.isEmpty treats null and "" alike, so in both cases the key is left out of
            // the Bundle entirely rather than stored empty or null; the id, by contrast, is always
            // stored.
            if (!TextUtils.isEmpty(referrerOfScreenName)) {
                bundle.putString("referrerOfScreenName", referrerOfScreenName);
            }
            AppHelper.pushStack(stackable, TAG, TopicDetailFragment.class, bundle, null);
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
        return new AnalysisManager.ScreenName("v3_Home_TopicsEnd");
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
