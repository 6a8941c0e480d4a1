/*
 * Opens the shop main screen as a stacked fragment whose lifecycle callback and back-key handling
 * are both delegated to a ShopModelViewController. startFragment stores the analytics screen name
 * and the family-plan flag in the arguments, pushes the fragment and records an event through
 * ADJUSTManager. getScreenName reads that name back from the same arguments. onGenerateView
 * returns null and restoreParam reads nothing in this class.
 */
package com.linecorp.linemusic.android.contents.shop;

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
import com.linecorp.linemusic.android.framework.analysis.ADJUSTManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

public class ShopFragment extends AbstractFragment {
    public static final String PARAM_MOVE_FAMILY_PLAN_CATEGORY = "moveFamilyPlanCategory";
    public static final String TAG = "ShopFragment";
    /**
     * The same controller instance is returned as both lifecycle callback and back-key dispatch,
     * so both roles share its state.
     */
    private ShopModelViewController modelViewController = new ShopModelViewController();

    public static void startFragment(FragmentActivity activity) {
        // Defaults the family-plan flag to false.
        startFragment(activity, false);
    }

    public static void startFragment(FragmentActivity activity, boolean param) {
        if (activity instanceof Stackable.StackableAccessible) {
            Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;
            Bundle bundle = new Bundle();
            bundle.putSerializable("screenName", new AnalysisManager.ScreenName("v3_ShopMain"));
            // The key equals PARAM_MOVE_FAMILY_PLAN_CATEGORY; nothing in this class reads it back.
            bundle.putBoolean("moveFamilyPlanCategory", param);
            AppHelper.pushStack(stackableAccessible, "ShopFragment", ShopFragment.class, bundle, null);
            // The event is recorded only when the push happened, so only for StackableAccessible
            // activities.
            ADJUSTManager.getInstance().handleAdjustEvent("ad_event_lm_shop");
        }
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
    }

    @Override
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return this.modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return this.modelViewController;
    }

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        Bundle bundle = getArguments();
        // A fragment created without arguments reports no screen name.
        if (bundle == null) {
            return null;
        }
        return (AnalysisManager.ScreenName) bundle.getSerializable("screenName");
    }
}
