/*
 * Opens the ticket management screen as a pager pushed onto the host activity's fragment stack.
 * startFragment packs a single boolean flag into the arguments and pushes this class under TAG
 * through AppHelper.pushStack. It does nothing when the activity cannot stack fragments. One
 * TicketInfoPagerModelViewController, created with the fragment, receives both its lifecycle
 * events and its back-key events.
 */
package com.linecorp.linemusic.android.contents.ticket;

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
 * 이용권 관리
 */
public class TicketInfoPagerFragment extends AbstractPagerFragment {

    //-------------------------------------------------------
    // Constants
    //-------------------------------------------------------

    public static final String TAG = "TicketInfoPagerFragment";

    /**
     * The argument key for the boolean passed to startFragment; restoreParam here does not read
     * it.
     */
    public static final String PARAM_FROM_FAMILY_PLAN_MANAGEMENT = "fromFamilyPlanManagement";

    //-------------------------------------------------------
    // Member variables
    //-------------------------------------------------------

    private final TicketInfoPagerModelViewController controller =  new TicketInfoPagerModelViewController();

    //-------------------------------------------------------
    // Creator
    //-------------------------------------------------------

    /**
     * 이 Fragment를 스택에 추가한다
     */
    public static void startFragment(FragmentActivity activity) {
        // Callers that give no flag push the screen with the flag set to false.
        startFragment(activity, false);
    }

    public static void startFragment(FragmentActivity activity, boolean fromFamilyPlanManagement) {
        // Stackable 이 아니면 종료
        if (!(activity instanceof Stackable.StackableAccessible))
            return;

        // Reached only for activities implementing Stackable.StackableAccessible; any other
        // activity returns above without pushing anything and without any notice.
        final Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;
        final Bundle args = new Bundle();

        // The flag is stored under PARAM_FROM_FAMILY_PLAN_MANAGEMENT, so the pushed fragment gets
        // it in its arguments.
        args.putBoolean(PARAM_FROM_FAMILY_PLAN_MANAGEMENT, fromFamilyPlanManagement);
        // TAG names the stack entry; the last argument is passed as null.
        AppHelper.pushStack(stackable, TAG, TicketInfoPagerFragment.class, args, null);
    }

    //-------------------------------------------------------
    // Overriding
    //-------------------------------------------------------

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return controller;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        // The back-key dispatch is the same controller that gets the lifecycle callbacks, so one
        // object sees both.
        return controller;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Always null; no view is generated by the fragment itself.
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }
}
