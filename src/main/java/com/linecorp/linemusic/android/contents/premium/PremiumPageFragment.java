/*
 * Premium page screen that is pushed onto a stackable activity's fragment stack with a PremiumType
 * argument. Lifecycle and back-key events are delegated to one PremiumPageModelViewController,
 * which loads and shows the content. The fragment builds no view of its own. The stored type,
 * together with the user's student status, selects the analytics screen name.
 */
package com.linecorp.linemusic.android.contents.premium;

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
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

public class PremiumPageFragment extends AbstractFragment {

	public static final String TAG = "PremiumPageFragment";
	
	public static final String PARAM_PREMIUM_TYPE = "paramPremiumType";

	/**
	 * The code string is what the controller sends as the API query argument for this page.
	 */
	public enum PremiumType {
		DEFAULT("default"),
		PLAY("fullTrackPlay");

		final String code;

		PremiumType(final String code) {
			this.code = code;
		}
	}

	/**
	 * Does nothing when the activity cannot host a fragment stack. A null type is stored as
	 * DEFAULT, so the argument is never null when pushed this way.
	 */
	static void launch(final FragmentActivity activity, final PremiumType type) {
		if (!(activity instanceof Stackable.StackableAccessible)) {
			return;
		}

		final Stackable.StackableAccessible accessible
				= (Stackable.StackableAccessible) activity;

		final Bundle args = new Bundle();
		args.putSerializable(PARAM_PREMIUM_TYPE, type == null ? PremiumType.DEFAULT : type);

		AppHelper.pushStack(accessible, TAG, PremiumPageFragment.class, args, null);
	}

	/**
	 * The same instance answers both getLifeCycleCallback and getBackEventListener, so lifecycle
	 * and back-key handling share its state.
	 */
	private PremiumPageModelViewController modelViewController = new PremiumPageModelViewController();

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
	public AnalysisManager.ScreenName getScreenName() {
		// Requires the arguments bundle, as set by launch. A PLAY type for a confirmed student
		// gives "v3_PremiumPage_Student_ForPlay". DEFAULT, or any other type, for a non-student
		// gives "v3_PremiumPage_General".
		final PremiumType type = (PremiumType) getArguments().getSerializable(PARAM_PREMIUM_TYPE);
		final String code;
		final boolean studentConfirmed = UserManager.getInstance().isStudentConfirmed();
		if (type == PremiumType.PLAY) {
			code = studentConfirmed ? "v3_PremiumPage_Student_ForPlay" : "v3_PremiumPage_General_ForPlay";
		} else {
			code = (studentConfirmed ? "v3_PremiumPage_Student" : "v3_PremiumPage_General");
		}

		return new AnalysisManager.ScreenName(code);
	}

	@Override
	public void restoreParam(@NonNull final Bundle savedInstanceState) {
	}

	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
