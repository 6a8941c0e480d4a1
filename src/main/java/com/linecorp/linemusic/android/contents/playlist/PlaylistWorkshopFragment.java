package com.linecorp.linemusic.android.contents.playlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.EventListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.model.track.Track;

/**
 * Fragment that lets you work with a MyMusic Playlist.
 * The creation of MyMusic playlists, the EDIT, and ADD to Playlist.<br>
 * It is used in various situations as shown below.<br>
 * + Add new playlist (EDIT Title)<br>
 * + Add new playlist (EDIT)<br>
 * + Add Current Track to Playlist Near Player<br>
 * + EDIT
 *
 */
public class PlaylistWorkshopFragment extends AbstractFragment {

	/**
	 * Does nothing unless the activity can take stacked fragments and a parameter is given; the
	 * type is mapped to title, public and add flags for the controller.
	 */
	public static void startFragment(FragmentActivity baseActivity, WorkshopParam workshopParam, boolean forEdit) {
		if(!(baseActivity instanceof Stackable.StackableAccessible)) {
			return;
		}

		if(workshopParam == null) {
			return;
		}

		Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible)baseActivity;
		boolean editTitle = false;
		boolean editPublic = false;
		boolean add = false;

		Bundle bundle = new Bundle();
		// EDIT, APPEND and a null-free unknown type fall to default and leave all three flags
		// false, so only the end, track and listener carry meaning for them.
		switch(workshopParam.mType) {
		case CREATE_PUBLIC:
			editTitle = true;
			editPublic = true;
			add = false ;
			break;

		case CREATE_PRIVATE:
			editTitle = true ;
			editPublic = false ;
			add = false ;
			break;

		case CREATE_APPEND:
			editTitle = true ;
			editPublic = false ;
			add = true ;
			break;

		// The player case adds to a new playlist without showing the title editor.
		case CREATE_APPEND_PLAYER:
			editTitle = false ;
			editPublic = false ;
			add = true ;
			break;

		default:

		}

		// The controller reads its setup from this key, so the key must match what it restores.
		bundle.putSerializable("param.parameter", new PlaylistWorkshopModelViewController.Parameter(
							workshopParam.mEnd,
							workshopParam.mTrack,
							editPublic,
							editTitle,
							add,
							workshopParam.mListener,
							workshopParam.mShouldPopOutPrevFragment));

		// forEdit only changes the analytics screen name; the workshop behaviour still comes from
		// the type.
		String screenName = "v3_NewPlaylistLayer";
		if(forEdit){
			//edit
			screenName = "v3_PlaylistEnd_MyPlaylistEnd_Edit";
		}

		bundle.putSerializable("screenName", new AnalysisManager.ScreenName(screenName));

		AppHelper.pushStack(stackableAccessible,
				"AbstractFragment",
				PlaylistWorkshopFragment.class,
				bundle,
				null);
	}

	private PlaylistWorkshopModelViewController modelViewController;

	/**
	 * Lazily created so the lifecycle and back-key getters share one controller instance.
	 */
	private PlaylistWorkshopModelViewController getOrCreateModelViewController() {
		if(modelViewController == null) {
			modelViewController = new PlaylistWorkshopModelViewController();
		}

		return modelViewController;
	}

	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle bundle) {

	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return getOrCreateModelViewController();
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return getOrCreateModelViewController();
	}

	/**
	 * Casts the base controller, so this only works once the workshop controller has been
	 * installed as the model view controller.
	 */
	public View getHeaderViewAt(int position){
		View headerView = ( (PlaylistWorkshopModelViewController) getModelViewController()).getHeaderViewAt(position);

		return headerView;
	}

	public static class WorkshopParam {
		// Whether the previous fragment is popped out
		public boolean mShouldPopOutPrevFragment = false;
		public WorkshopType mType;
		/**
		 * Package-private, unlike the other fields, so only code in this package can read the
		 * target end.
		 */
		PlaylistEnd mEnd;
		public Track mTrack;
		public EventListener mListener;

		/**
		 * Constructor
		 * @param type work type
		 * @param end If you returned as a result of saving, set the {@link PlaylistEnd} you want.
		 * @param track track to add
		 * @param listener Set this value when you need to receive a result to the caller
		 * @param shouldPopOutPrevFragment Flag set whether to dismiss the existing fragment
		 */
		public WorkshopParam(WorkshopType type, PlaylistEnd end, Track track, EventListener listener, boolean shouldPopOutPrevFragment) {
			mType = type;
			mEnd = end;
			mTrack = track;
			mListener = listener;
			mShouldPopOutPrevFragment = shouldPopOutPrevFragment;
		}

		/**
		 * Without a track and without popping the previous fragment.
		 */
		public WorkshopParam(WorkshopType type, PlaylistEnd end, EventListener listener) {
			this(type, end, null, listener, false);
		}

		public WorkshopParam(WorkshopType type, PlaylistEnd end, EventListener listener, boolean shouldPopOutPrevFragment) {
			this (type, end, null, listener, shouldPopOutPrevFragment);
		}
	}

	public enum WorkshopType {
		CREATE_PUBLIC, // Add a new playlist (EDIT title) Top
		CREATE_PRIVATE, // Add a new playlist (EDIT title)
		CREATE_APPEND, // Add a new playlist and add track
		CREATE_APPEND_PLAYER,
		EDIT,
		APPEND // Add track to playlist
	}
}
