/*
 * Standalone activity that hosts the premium page in its own fragment stack container.
 * startActivity puts the requested type into the intent. restoreParam reads it back, and onCreate
 * pushes PremiumPageFragment with it. Opening and finishing both use short fade animations. Back
 * presses are throttled, then offered to the current page, then used to pop the stack or fall to
 * default handling.
 */
package com.linecorp.linemusic.android.contents.premium;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.util.EventUtils;

public class PremiumPageFragmentActivity extends AbstractFragmentActivity {

	public static void startActivity(final FragmentActivity activity, final PremiumPageFragment.PremiumType type) {
		final Intent intent = IntentHelper.buildExplicit(PremiumPageFragmentActivity.class);
		intent.putExtra(PremiumPageFragment.PARAM_PREMIUM_TYPE, type);
		AbstractFragmentActivity.startActivity(activity, intent);
		// Set right after starting so the new activity fades in instead of using the default
		// transition.
		activity.overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
	}

	private PremiumPageFragment.PremiumType premiumType;

	@Override
	public void restoreParam(@NonNull final Intent intent) {
		premiumType = (PremiumPageFragment.PremiumType) intent.getSerializableExtra(PremiumPageFragment.PARAM_PREMIUM_TYPE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses whatever restoreParam stored. If the extra was missing, the null type becomes
		// DEFAULT inside launch.
		PremiumPageFragment.launch(this, premiumType);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that the closing transition also fades.
		overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
	}

	@Override
	public void onBackPressed() {
		/**
		 * Prevent duplicated request
		 */
		if (EventUtils.isAbuseRequest()) {
			return;
		}

		// A page that consumes the back key stops further handling.
		if (performBackKeyEvent()) {
			return;
		}

		// Pops only while more than one fragment is stacked, so the last page is never popped out
		// of an empty container. With one left, default back handling applies.
		if (AppHelper.getStackCount(this) > 1) {
			AppHelper.popStack(this, false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public int getContainerId(@Nullable final Stackable stackable) {
		return R.id.stack_container_layout;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.v3_stackable_fragment_layout;
	}
}
