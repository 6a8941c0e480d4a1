/*
 * Hosts one tab of the ringtone picker and hands its work to a model view controller chosen by the
 * content type in the fragment arguments. newInstance stores the type and the ring-back-tone flag.
 * getController builds the matching controller on first use and keeps it, and that controller also
 * serves as the lifecycle callback. getScreenName combines the stored type with the flag to name
 * the screen for analytics.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.util.JavaUtils;

public class RingToneSelectTabFragment extends AbstractTabFragment {

	/**
	 * Argument key for the content type; its values are the CONTENT_TYPE constants below.
	 */
	public static final String PARAM_CONTENT_TYPE = "contentType";

	public static final int CONTENT_TYPE_UNDEFINED = 0;
	public static final int CONTENT_TYPE_TRACK = 1;
	public static final int CONTENT_TYPE_ARTIST = 2;
	public static final int CONTENT_TYPE_ALBUM = 3;
	public static final int CONTENT_TYPE_PLAYLIST = 4;

	private AbstractModelViewController<?> controller;

	private int contentType = CONTENT_TYPE_UNDEFINED;

	/**
	 * For example, newInstance(CONTENT_TYPE_ARTIST, true) stores contentType 2 and isRingBackTone
	 * true. This later yields the artist controller and the screen name
	 * v3_Ringbacktone_ArtistsLists.
	 */
	public static RingToneSelectTabFragment newInstance(final int contentType, boolean isRingBackTone) {
		RingToneSelectTabFragment fragment = new RingToneSelectTabFragment();
		Bundle args = new Bundle();
		args.putInt(PARAM_CONTENT_TYPE, contentType);
		args.putBoolean("isRingBackTone", isRingBackTone);
		fragment.setArguments(args);
		return fragment;
	}

	private AbstractModelViewController<?> getController() {

		// The controller is built once, and later calls return the same one even if the arguments
		// change.
		if (controller == null) {
			final Bundle bundle = getArguments();

			readContentType(bundle);

			switch (contentType) {
				case CONTENT_TYPE_TRACK:
					controller = new RingToneSelectTabTrackModelViewController();
					break;

				case CONTENT_TYPE_ARTIST:
					controller = new RingToneSelectTabArtistModelViewController();
					break;

				case CONTENT_TYPE_ALBUM:
					controller = new RingToneSelectTabAlbumModelViewController();
					break;

				case CONTENT_TYPE_PLAYLIST:
					controller = new RingToneSelectTabPlaylistModelViewController();
					break;

				default:
					// Missing arguments leave contentType at CONTENT_TYPE_UNDEFINED and land here,
					// as does any value outside 1 to 4.
					JavaUtils.throwException("Unsupported type:", contentType);
					break;
			}
		}

		return controller;
	}

	private void readContentType(final Bundle arguments) {

		if (arguments == null) {
			return;
		}

		contentType = arguments.getInt(PARAM_CONTENT_TYPE, CONTENT_TYPE_UNDEFINED);
	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		// Asking for the lifecycle callback is what first creates the controller.
		return getController();
	}

	@Override
	public void restoreParam(@NonNull Bundle bundle) {
	}

	@Nullable
	@Override
	public View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return null;
	}

	@Override
	@Nullable
	public AnalysisManager.ScreenName getScreenName() {
		final Bundle argument = getArguments();

		if (argument == null) return null;
		boolean isRingBackTone = argument.getBoolean("isRingBackTone");
		// contentType is filled in only by getController, so until that has run this switch sees
		// CONTENT_TYPE_UNDEFINED and returns null.
		switch (contentType) {
			case CONTENT_TYPE_TRACK :
				return new AnalysisManager.ScreenName(isRingBackTone ? "v3_Ringbacktone_SongsLists" : "v3_Ringtone_SongsLists");
			case CONTENT_TYPE_ARTIST :
				return new AnalysisManager.ScreenName(isRingBackTone ? "v3_Ringbacktone_ArtistsLists" : "v3_Ringtone_ArtistsLists");
			case CONTENT_TYPE_ALBUM :
				return new AnalysisManager.ScreenName(isRingBackTone ? "v3_Ringbacktone_AlbumsLists" : "v3_Ringtone_AlbumsLists");
			case CONTENT_TYPE_PLAYLIST:
				return new AnalysisManager.ScreenName(isRingBackTone ? "v3_Ringbacktone_PlaylistsLists" : "v3_Ringtone_PlaylistsLists");
		}

		return null;
	}

}
