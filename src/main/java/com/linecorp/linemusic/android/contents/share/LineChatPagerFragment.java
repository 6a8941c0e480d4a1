/*
 * Pushes a stacked, two-tab screen for choosing a chat to share to. The share parameter and
 * message type travel in the fragment arguments. On first use it builds a
 * LineChatPagerModelViewController from them, and that controller serves as both the lifecycle
 * callback and the back key dispatch. The fragment builds no view of its own, since onGenerateView
 * returns null.
 */
package com.linecorp.linemusic.android.contents.share;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.ShareParameter;

public class LineChatPagerFragment extends AbstractPagerFragment {
	public static final String TAG = "LineChatPagerFragment";
	public static final String PARAM_SHARE_PARAMETER = "shareParameter";
	public static final String PARAM_LINE_MESSAGE_TYPE = "lineMessageType";

	private AbstractModelViewController<?> modelViewController;

	public static void startFragment(final FragmentActivity activity, ShareParameter shareParameter, LineMessageType lineMessageType) {
		// Activities that cannot host stacked fragments are ignored, and nothing is pushed.
		if (activity instanceof Stackable.StackableAccessible == false) {
			return;
		}

		final Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;

		Bundle bundle = new Bundle();
		// Both values must be Serializable to go into the Bundle. They are read back in
		// getModelViewController under the same keys.
		bundle.putSerializable(PARAM_SHARE_PARAMETER, shareParameter);
		bundle.putSerializable(PARAM_LINE_MESSAGE_TYPE, lineMessageType);

		AppHelper.pushStack(stackableAccessible, TAG, LineChatPagerFragment.class, bundle, null);
	}

	@Override
	public void restoreParam(@NonNull Bundle bundle) {
		// Do nothing
	}

	@Override
	@Nullable
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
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
	 * Created once and cached, so getLifeCycleCallback and getBackEventListener return the same
	 * controller. The arguments are read only on this first call.
	 */
	public AbstractModelViewController<?> getModelViewController() {
		if (modelViewController == null) {
			Bundle bundle = getArguments();

			ShareParameter shareParameter = bundle == null ? null : (ShareParameter) bundle.getSerializable(PARAM_SHARE_PARAMETER);
			LineMessageType lineMessageType = (LineMessageType) bundle.getSerializable(PARAM_LINE_MESSAGE_TYPE);

			modelViewController = new LineChatPagerModelViewController(shareParameter, lineMessageType);
		}

		return modelViewController;
	}
}
