/*
 * Screen fragment that is opened by pushing it onto the activity's stack, with an analysis screen
 * name, a payment flag and an analysis label in its arguments. Once created, it hands both
 * lifecycle callbacks and back-key handling to one FamilyPlanMemberSelectModelViewController,
 * which is created on first use and then reused for both.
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

public class FamilyPlanMemberSelectFragment extends AbstractFragment {
	public static final String TAG = "FamilyPlanMemberSelectFragment";

	public static final String PARAM_FROM_PAYMENT = "fromPayment";
	public static final String PARAM_ANALYSIS_LABEL = "analysisLabel";

	private FamilyPlanMemberSelectModelViewController modelViewController;

	/**
	 * Start the FamilyPlanMemberSelectFragment.
	 *
	 * @param activity
	 */
	public static void startFragment(@NonNull FragmentActivity activity,
									 boolean fromPayment, String analysisLabel) {
		// Only activities that implement StackableAccessible can host the stack push. For any
		// other activity the call does nothing and reports no error.
		if (!(activity instanceof Stackable.StackableAccessible)) {
			return;
		}

		Bundle args = new Bundle();
		// The screen name is stored under a literal key rather than a constant of this class. Code
		// that reads it back must use exactly "screenName".
		args.putSerializable("screenName",
				new AnalysisManager.ScreenName("v3_InviteFamilyMemberLayer_Friends"));
		args.putBoolean(PARAM_FROM_PAYMENT, fromPayment);
		args.putString(PARAM_ANALYSIS_LABEL, analysisLabel);

		// TAG is the name the fragment is pushed under, so the same string identifies this screen
		// on the stack.
		AppHelper.pushStack((Stackable.StackableAccessible) activity, TAG, FamilyPlanMemberSelectFragment.class, args, null);
	}

	@Override
	public void restoreParam(@NonNull Bundle args) {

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
	 * Lazily creates the controller. getLifeCycleCallback and getBackEventListener both go through
	 * here, so they always share one instance per fragment. It is not synchronized, so it relies
	 * on being called from a single thread.
	 */
	public FamilyPlanMemberSelectModelViewController getModelViewController() {
		if (modelViewController == null) {
			modelViewController = new FamilyPlanMemberSelectModelViewController();
		}

		return modelViewController;
	}

	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
