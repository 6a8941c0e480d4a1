/*
 * Hosts the My Coin pager screen, with all lifecycle and back-key handling given to one
 * CoinInfoPagerModelViewController. startFragment pushes it on the activity's stack with the first
 * tab index in a Bundle, and the controller reads that index back in onRestoreParam.
 */
package com.linecorp.linemusic.android.contents.coin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;

/**
 * This is a Paged Fragment class fo MyCoin.
 *
 */
public class CoinInfoPagerFragment extends AbstractPagerFragment {
    public static final String TAG = "CoinInfoPagerFragment";

    public static final String PARAM_DEFAULT_INDEX = "paramDefaultIndex";

    /**
     * One controller per fragment instance, returned as both the lifecycle callback and the
     * back-key dispatcher.
     */
    private final CoinInfoPagerModelViewController modelViewController = new CoinInfoPagerModelViewController();

    public CoinInfoPagerFragment() {
    }

    /**
     * This method is able to start.
     *
     * @param activity        should inherit {@link Stackable.StackableAccessible}
     * @param defaultPosition the default tab position to start.
     */
    public static void startFragment(FragmentActivity activity, int defaultPosition) {
        // Activities that cannot host stacked fragments are ignored without error.
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;
        Bundle bundle = new Bundle();
        // Stored under PARAM_DEFAULT_INDEX, the same key the pager controller reads, where 0 is
        // the purchase tab and 1 is the usage tab.
        bundle.putInt(PARAM_DEFAULT_INDEX, defaultPosition);

        AppHelper.pushStack(stackable, TAG, CoinInfoPagerFragment.class, bundle, null);
    }

    /**
     * Opens on the purchase-history tab, index 0.
     */
    public static void startFragment(FragmentActivity activity) {
        startFragment(activity, 0);
    }

    /**
     * Nothing is read here; the controller reads the default tab index itself.
     */
    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Override
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }
}
