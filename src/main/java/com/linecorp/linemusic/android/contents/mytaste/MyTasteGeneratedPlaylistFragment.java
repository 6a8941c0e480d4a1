/*
 * Shows a generated playlist's title above a Done button. Done and the back key both call
 * continueLogin, which asks a hosting BridgeActivity to perform login. startFragment packs the
 * title and screen name into the arguments and pushes the fragment onto the activity's stack. The
 * view is built in code from those arguments.
 */
package com.linecorp.linemusic.android.contents.mytaste;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.BridgeActivity;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;

/**
 * Shown in the intro flow of BridgeActivity after the first taste selection: names the playlist
 * made from the selected artists, and continues the login flow when closed.
 */
public class MyTasteGeneratedPlaylistFragment extends AbstractFragment {
	public static final String TAG = "MyTasteGeneratedPlaylistFragment";
	public static final String PARAM_PLAYLIST_TITLE = "playlistTitle";

	public static void startFragment(@NonNull final FragmentActivity activity, @NonNull final PlaylistEnd playlistEnd) {
		// Nothing happens when the activity cannot host stacked fragments.
		if(!(activity instanceof Stackable.StackableAccessible)) return;

		final Bundle arguments = new Bundle();
		arguments.putString(PARAM_PLAYLIST_TITLE, playlistEnd.title);
		arguments.putSerializable("screenName", new AnalysisManager.ScreenName("v3_MyTaste_GeneratedPlaylist"));

		AppHelper.pushStack((Stackable.StackableAccessible)activity, TAG, MyTasteGeneratedPlaylistFragment.class, arguments, null);
	}

	/**
	 * The back key does what Done does, and returns true.
	 */
	private final BackKeyListener backKeyListener = new BackKeyListener() {
		@Override
		public boolean OnBackKeyEvent() {
			continueLogin();
			return true;
		}
	};

	@Nullable
	@Override
	public View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		final TextView titleText = new TextView(inflater.getContext());
		// Missing arguments or a missing title leave the text empty.
		titleText.setText(getArguments() != null ? getArguments().getString(PARAM_PLAYLIST_TITLE) : null);
		layout.addView(titleText);

		final TextView doneButton = new TextView(inflater.getContext());
		doneButton.setText(R.string.done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueLogin();
			}
		});
		layout.addView(doneButton);
		return layout;
	}

	private void continueLogin() {
		final FragmentActivity activity = getActivity();
		// Outside BridgeActivity, both Done and back do nothing.
		if (activity instanceof BridgeActivity) {
			((BridgeActivity) activity).performLogin(null);
		}
	}

	/**
	 * Nothing to restore here; onGenerateView reads the title straight from the arguments.
	 */
	@Override
	public void restoreParam(@NonNull final Bundle arguments) {
	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return null;
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return new BackKeyListener.BackKeyDispatch() {
			@Override
			public boolean isSupportBackKey() {
				// The back key is always routed to backKeyListener for this screen.
				return true;
			}

			@Nullable
			@Override
			public BackKeyListener getBackKeyListener() {
				return backKeyListener;
			}
		};
	}
}
