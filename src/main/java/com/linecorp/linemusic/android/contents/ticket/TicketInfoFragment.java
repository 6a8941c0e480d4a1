/*
 * Entry point for the ticket information screen. startFragment packs two boolean flags into a
 * Bundle and pushes this fragment onto a stackable activity through AppHelper. Lifecycle and
 * back-key events are delegated to one TicketInfoModelViewController created with the fragment,
 * which both getters return.
 */
package com.linecorp.linemusic.android.contents.ticket;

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
import com.linecorp.linemusic.android.helper.AppHelper;

public class TicketInfoFragment extends AbstractFragment {

    public static final String TAG = "TicketInfoFragment";

    /**
     * Bundle key for the boolean set from startFragment's fromFamilyPlanManagement argument.
     */
    public static final String PARAM_FROM_FAMILY_PLAN_MANAGEMENT = "fromFamilyPlanManagement";

    /**
     * Bundle key for the boolean set from startFragment's moveToSubscriptionCancelPage argument.
     */
    public static final String PARAM_MOVE_TO_SUBSCRIPTION_CANCEL_PAGE = "moveToSubscriptionCancelPage";

    /**
     * One controller per fragment instance, which serves as both the lifecycle callback and the
     * back-key dispatcher.
     */
    private final TicketInfoModelViewController modelViewController
            = new TicketInfoModelViewController();

    /**
     * Public no-argument constructor, which the Android framework needs to recreate the fragment.
     */
    public TicketInfoFragment() {

    }

    public static void startFragment(FragmentActivity activity) {
        // Opens the screen with both flags false.
        startFragment(activity, false, false);
    }

    public static void startFragment(FragmentActivity activity, boolean fromFamilyPlanManagement,
            boolean moveToSubscriptionCancelPage) {
        // Activities that are not StackableAccessible get no navigation at all; the call simply
        // returns.
        if(activity instanceof Stackable.StackableAccessible == false) {
            return;
        }

        Stackable.StackableAccessible stackableAccessible
                = (Stackable.StackableAccessible) activity;

        // Both flags are always written, so the bundle carries explicit false values rather than
        // missing keys.
        Bundle param = new Bundle();
        param.putBoolean(TicketInfoFragment.PARAM_FROM_FAMILY_PLAN_MANAGEMENT,
                fromFamilyPlanManagement);
        param.putBoolean(TicketInfoFragment.PARAM_MOVE_TO_SUBSCRIPTION_CANCEL_PAGE,
                moveToSubscriptionCancelPage);

        AppHelper.pushStack(stackableAccessible, TicketInfoFragment.TAG,
                TicketInfoFragment.class, param, null);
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
    public View onGenerateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns null; this override builds no view.
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

}
