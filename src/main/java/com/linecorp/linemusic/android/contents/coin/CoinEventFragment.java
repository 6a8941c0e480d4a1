/*
 * Shows a coin-event screen on the activity's stack for a given event id. The fragment itself
 * stays thin: lifecycle callbacks and back-key dispatch both go to one lazily created
 * CoinEventModelViewController, which reads the event id from the same arguments. onGenerateView
 * returns null and restoreParam is empty. The screen reports itself to analytics as
 * "v3_CoinEvent".
 */
package com.linecorp.linemusic.android.contents.coin;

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

public class CoinEventFragment extends AbstractFragment {
    public static final String TAG = "CoinEventFragment";

    public static final String PARAM_EVENT_ID = "paramEventId";

    private CoinEventModelViewController modelViewController;

    /**
     * No-op unless the activity can host stacked fragments. eventId is stored as given, even null,
     * under PARAM_EVENT_ID, the key the controller reads.
     */
    public static void startFragment(FragmentActivity fragmentActivity, String eventId) {
        if (!(fragmentActivity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) fragmentActivity;

        Bundle args = new Bundle();
        args.putString(PARAM_EVENT_ID, eventId);

        AppHelper.pushStack(accessible, TAG, CoinEventFragment.class, args, null);
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return getModelViewController();
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController();
    }

    /**
     * getLifeCycleCallback and getBackEventListener both go through this getter, so they share one
     * controller per fragment, created on first access.
     */
    public CoinEventModelViewController getModelViewController() {
        if (modelViewController == null) {
            modelViewController = new CoinEventModelViewController();
        }

        return modelViewController;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_CoinEvent");
    }

    /**
     * Left empty because the event id is read by the controller's onRestoreParam instead.
     */
    @Override
    public void restoreParam(@NonNull Bundle args) {

    }
}
