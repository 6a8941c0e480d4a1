/*
 * Hosts the purchase history pager screen. startFragment pushes it onto the activity's stack, and
 * the fragment hands its lifecycle to one lazily created PurchasedHistoryPagerModelViewController.
 * The fragment builds no view of its own, restores no arguments and adds no back handling.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;

public class PurchasedHistoryPagerFragment extends AbstractPagerFragment {
    private AbstractPagerModelViewController<?> pagerController;

    public static void startFragment(FragmentActivity fragmentActivity) {
        // An activity that cannot take stacked fragments is ignored, so the call does nothing
        // there.
        if (!(fragmentActivity instanceof Stackable.StackableAccessible)) {
            return;
        }

        AppHelper.pushStack((Stackable.StackableAccessible) fragmentActivity, "AbstractFragment", PurchasedHistoryPagerFragment.class, null, null);
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return ensurePagerController();
    }

    /**
     * Creates the controller on first use and returns the same instance afterwards, so every
     * lifecycle callback reaches one controller.
     */
    private AbstractPagerModelViewController<?> ensurePagerController() {
        if (pagerController == null) {
            pagerController = new PurchasedHistoryPagerModelViewController();
        }
        return pagerController;
    }

    @Override
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle arguments) {
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }
}
