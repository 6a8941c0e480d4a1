/*
 * Opens the end screen of ringtone or ringback-tone selection for one album, playlist or artist,
 * and reports a matching analytics screen name. startFragment stores the flag and the model in a
 * Bundle and pushes this class onto the activity's stack, and getScreenName later reads the same
 * two keys back. Lifecycle and back-key events go to one RingToneSelectEndModelViewController made
 * on first use, and onGenerateView supplies no view of its own.
 */
package com.linecorp.linemusic.android.contents.ringtone;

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
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.io.Serializable;

public class RingToneSelectEndFragment extends AbstractFragment {
	//////////////////////////////////////////////////////////////////////////////////////////////
	// UI Related
	//////////////////////////////////////////////////////////////////////////////////////////////
	public static final String TAG = "RingToneSelectPagerFragment";

	//////////////////////////////////////////////////////////////////////////////////////////////
	// New Instance
	//////////////////////////////////////////////////////////////////////////////////////////////
	public static void startFragment(final FragmentActivity activity, final Serializable modelParam, final boolean isRingBackTone) {
		// Activities that don't implement StackableAccessible can't host the stack, so the call
		// returns without opening anything.
		if(!(activity instanceof Stackable.StackableAccessible)) {
			return;
		}

		final Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;

		final Bundle args = new Bundle();
		// getScreenName reads these two keys back, so renaming one means renaming it in both
		// places.
		args.putBoolean("isRingBackTone", isRingBackTone);
		args.putSerializable("modelParameter", modelParam);

		AppHelper.pushStack(stackableAccessible, TAG, RingToneSelectEndFragment.class, args, null);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// LifeCycle Related
	//////////////////////////////////////////////////////////////////////////////////////////////
	private RingToneSelectEndModelViewController modelViewController;

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		// Both callbacks come from getModelViewController, so the fragment hands lifecycle and
		// back-key events to the same controller instance.
		return getModelViewController();
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return getModelViewController();
	}

	@Override
	@Nullable
	public AnalysisManager.ScreenName getScreenName() {
		final Bundle args = getArguments();
		if(args == null) {
			return null;
		}

		// For example, an Album with isRingBackTone true gives "v3_Ringbacktone_AlbumsEnd" and
		// with false gives "v3_Ringtone_AlbumsEnd". A missing flag reads as false, which means
		// ringtone.
		if(args.containsKey("modelParameter")) {
			final Serializable modelParameter = args.getSerializable("modelParameter");
			final boolean isRingBackTone = args.getBoolean("isRingBackTone", false);

			final AnalysisManager.ScreenName screenName;

			if(modelParameter instanceof Album) {
				screenName = new AnalysisManager.ScreenName(isRingBackTone ? "v3_Ringbacktone_AlbumsEnd" : "v3_Ringtone_AlbumsEnd");
			}
			else if(modelParameter instanceof Playlist) {
				screenName = new AnalysisManager.ScreenName(isRingBackTone ? "v3_Ringbacktone_PlaylistsEnd" : "v3_Ringtone_PlaylistsEnd");
			}
			else if(modelParameter instanceof Artist) {
				screenName = new AnalysisManager.ScreenName(isRingBackTone ? "v3_Ringbacktone_ArtistsEnd" : "v3_Ringtone_ArtistsEnd");
			}
			else {
				// Any other model type, or a null model, matches no instanceof test and yields no
				// screen name.
				screenName = null;
			}

			return screenName;
		}

		return null;
	}

	/**
	 * Nothing is read from args here.
	 */
	@Override
	public void restoreParam(@NonNull final Bundle args) {

	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Override Method
	//////////////////////////////////////////////////////////////////////////////////////////////
	@Nullable
	@Override
	public View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return null;
	}

	public RingToneSelectEndModelViewController getModelViewController() {
		// The controller is built on first access and reused afterwards, whichever getter runs
		// first.
		if(modelViewController == null) {
			modelViewController = new RingToneSelectEndModelViewController();
		}

		return modelViewController;
	}
}
