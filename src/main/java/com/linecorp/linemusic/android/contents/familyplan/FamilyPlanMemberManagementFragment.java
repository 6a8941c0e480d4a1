/*
 * Hosts the family plan member list as a stacked fragment whose behavior lives in a lazily created
 * FamilyPlanMemberManagementModelViewController. startFragment pushes this class onto the
 * activity's stack with an analytics screen name in its arguments. The lifecycle and back-key
 * hooks both return the same controller instance, while the fragment itself returns no view from
 * onGenerateView and restores nothing.
 */
package com.linecorp.linemusic.android.contents.familyplan;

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

/**
 *
 * 멤버 조회/추가 화면
 */
public class FamilyPlanMemberManagementFragment extends AbstractFragment {

    //**********************************************************************
    // Field
    //**********************************************************************

    public static final String TAG = "FamilyPlanMemberManageFragment";

    /**
     * Created on first access by getModelViewController and reused afterwards, so lifecycle
     * callbacks and back-key dispatch share one controller.
     */
    private FamilyPlanMemberManagementModelViewController modelViewController;
    

    //**********************************************************************
    // Public Method
    //**********************************************************************

    public static void startFragment(@NonNull FragmentActivity fragmentActivity) {

        // Activities that cannot host a fragment stack are ignored: nothing is pushed and no error
        // is shown.
        if(!(fragmentActivity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Bundle bundle = new Bundle();
        // The screen name travels in the arguments bundle under the "screenName" key, using the
        // same screen string the controller sends with its click events.
        bundle.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Settings_FamilyMember"));

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible)fragmentActivity;
        // The cast is safe only because of the instanceof check above; the fragment is pushed
        // under TAG so it can be found on the stack by that name.
        AppHelper.pushStack(stackableAccessible, FamilyPlanMemberManagementFragment.TAG, FamilyPlanMemberManagementFragment.class, bundle, null);
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {
        /** Do nothing */
    }
    
    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return getModelViewController();
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController();
    }

    //**********************************************************************
    // Private Method
    //**********************************************************************

    public FamilyPlanMemberManagementModelViewController getModelViewController() {
        // Whichever hook runs first creates the controller; every later call gets that same
        // instance.
        if(modelViewController == null) {
            modelViewController = new FamilyPlanMemberManagementModelViewController();
        }

        return modelViewController;
    }
    
}
