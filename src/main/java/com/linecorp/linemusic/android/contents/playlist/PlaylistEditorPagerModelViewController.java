/*
 * Runs a two-page pager (recently played and search) for picking tracks. It sits in confirm mode
 * with a close button in the toolbar and a confirm button whose label shows how many tracks are
 * selected. The Parameter restored from the bundle sets the title and button text. It also decides
 * what confirming does: either the tracks are appended to the playlist through
 * PlaylistHelper.appendTrack, or they are handed to a PlaylistWorkshopModelViewController one
 * level down the fragment stack. The close button and the back key share the same exit path: log a
 * close event, maybe show the public-playlist alert, otherwise hand the selection back. Results go
 * out through Parameter.sendResult and a boolean fragment data descriptor. Most methods
 * dereference parameter, so onRestoreParam must have set it first.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.EventListener;
import com.linecorp.linemusic.android.app.FragmentDispatcherRunnable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.ArrayContainer;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistModified;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.util.List;

class PlaylistEditorPagerModelViewController extends AbstractPagerModelViewController
{
	public static final String PARAM_PLAYLIST_EDITOR_PARAMETER = "playlistEditorParameter";

	private Parameter parameter;

	/**
	 * Passed in the bundle by PlaylistEditorPagerFragment.startFragment. isDirectAppend picks
	 * between appending tracks to the server and returning them to the workshop.
	 */
	public static class Parameter implements Serializable
	{
		private static final long serialVersionUID = 2540828855171048168L;

		Playlist playlist;
		boolean makePublic; // Make public playlist

		boolean isDirectAppend;

		int titleResId;
		int okBtnResId;

		public transient EventListener mListener;

		/**
		 * The shorter overloads default to EventType.ACTION_RESULT and a null playlist. Nothing is
		 * sent when no listener is attached.
		 */
		public void sendResult(boolean isOK)
		{
			sendResult(isOK, null);
		}

		public void sendResult(boolean isOK, Playlist playlist)
		{
			sendResult(EventListener.EventType.ACTION_RESULT, isOK, playlist);
		}

		public void sendResult(EventListener.EventType eventType, boolean isOK, Playlist playlist)
		{
			if (eventType == null || mListener == null)
				return;

			mListener.onEvent(eventType, new EventListener.EventArg(isOK, playlist));
		}
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return getTabTitleText(position);
	}

	@Override
	public CharSequence getTitle(@NonNull TitleType type)
	{
		return getToolbarTitle(type);
	}

	@Override
	public Object inflateObject(@NonNull InflateType type, @NonNull View parent, Object dataContainer)
	{
		return inflateToolbar(type, parent, (NullResponse)dataContainer);
	}

	// packet constructor...
	PlaylistEditorPagerModelViewController()
	{
		super(true);
	}

	@Override
	public void onViewCreated(Context context, View root, Bundle savedInstanceState)
	{
		super.onViewCreated(context, root, savedInstanceState);

		notifyToolbarDataSetChanged();
	}

	@Override
	public void notifyAdapterDataSetChanged()
	{
		super.notifyAdapterDataSetChanged();

		// Puts back the plain button label with no count; onSelectableDataChanged adds the count
		// on the next selection change.
		if (mConfirmModeBottombarLayout != null)
		{
			mConfirmModeBottombarLayout.confirm.setText(parameter.okBtnResId);
		}
	}

	private GeneralTabToolbarLayout toolbarLayout;

	/**
	 * The toolbar is built once and reused on later inflations. Clicks on its close image go to
	 * clickEventController. Inflate types other than TOOLBAR get null.
	 */
	protected Object inflateToolbar(@NonNull InflateType type, @NonNull View parent, NullResponse dataContainer)
	{
		switch (type)
		{
			case TOOLBAR:
				if (toolbarLayout == null)
				{
					toolbarLayout = new GeneralTabToolbarLayout(mContext);
					toolbarLayout.setType(Toolbar.Type.NONE_TITLE_IMAGE);
					ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close, clickEventController);
				}
				return toolbarLayout;
		}
		return null;
	}

	@Override
	public void onRestoreParam(@NonNull Bundle savedInstanceState)
	{
		super.onRestoreParam(savedInstanceState);

		// The field changes only when the stored value is a Parameter; otherwise the earlier
		// value, possibly null, stays.
		Object obj = savedInstanceState.getSerializable(PARAM_PLAYLIST_EDITOR_PARAMETER);
		if (obj instanceof Parameter)
			parameter = (Parameter)obj;
	}

	@Override
	public Fragment getPage(int position)
	{
		// The page order must match getTabTitleText and getPageCount (2). Any other index is
		// reported through JavaUtils.throwException.
		switch (position)
		{
			// 최근 들은 음악 목록
			case 0:
				return PlaylistEditorTabFragment.newInstance(PlaylistEditorTabFragment.CONTENT_TYPE_RECENTLY_PLAYED, mFragment.getScreenName());
			// 검색 목록
			case 1:
				return PlaylistEditorTabFragment.newInstance(PlaylistEditorTabFragment.CONTENT_TYPE_SEARCH, mFragment.getScreenName());
			default:
				JavaUtils.throwException("Unsupported page index:", position);
				break;
		}
		return null;
	}

	protected String getTabTitleText(int position)
	{
		switch (position)
		{
			case 0:
				return ResourceHelper.getString(R.string.tab_listen);
			case 1:
				return ResourceHelper.getString(R.string.tab_search);
			default:
				JavaUtils.throwException("Unsupported page index:", position);
				break;
		}
		return null;
	}

	@Override
	public void onBindLayout(@NonNull Context context, @NonNull View layoutView)
	{
		super.onBindLayout(context, layoutView);

		// Enters CONFIRM mode. onSelectableDataChanged skips its label update only while the mode
		// is DISPLAY.
		performSwitchViewModeWithoutTab(ViewMode.CONFIRM);
	}

	@Override
	public void onActivityCreated(FragmentActivity activity)
	{
		super.onActivityCreated(activity);

		// Hide gnb tab.
		AppHelper.hideGnbTab(activity);
	}

	protected String getToolbarTitle(@NonNull TitleType type)
	{
		switch (type)
		{
			case TOOLBAR:
				// The title comes from the launch mode's titleResId carried in parameter.
				return ResourceHelper.getString(parameter.titleResId);
		}
		return null;
	}

	@Override
	@Nullable
	public String getDominantColor()
	{
		return null;
	}

	@Override
	public int getPageCount()
	{
		return 2;
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController()
	{
		return clickEventController;
	}

	/**
	 * confirm_btn commits the selection. The close image first deselects the current tab page,
	 * then tries the public-playlist alert, then tries the workshop hand-back. It pops this screen
	 * only if neither of those handled the close.
	 */
	private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Null>()
	{
		@Override
		public void onOtherwiseClick(View v, int viewId, int position, Null model, boolean isAbuse)
		{
			super.onOtherwiseClick(v, viewId, position, model, isAbuse);

			switch (viewId)
			{
				case R.id.confirm_btn:
					confirmSelection();
					break;

				case R.id.toolbar_right_image_btn:
					AnalysisManager.ScreenName screenName = getScreenName();
					AnalysisManager.event("v3_SelectSongsLayer", "v3_Close", screenName == null ? null : screenName.name);

					AbstractTabModelViewController currentTabModelViewController = getCurrentTabModelViewController();
					if (currentTabModelViewController != null)
					{
						currentTabModelViewController.onPageDeselected();
					}

					if (!showPublicPlaylistAlert())
					{
						if (!tryPassSelectionBack())
						{
							AppHelper.popStack((Stackable.StackableAccessible)getActivity(), false);
						}
					}
					break;
			}
		}
	};

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener()
	{
		return backKeyListener;
	}

	/**
	 * A back press with a selection only clears that selection, refreshes the tab and consumes the
	 * event. The next press goes on to close.
	 */
	private BackKeyListener backKeyListener = new BackKeyListener()
	{
		@Override
		public boolean OnBackKeyEvent()
		{
			ObservableList<SelectableItem> selectableItemContainer = getCurrentTabSelectableItemContainer();
			if (!selectableItemContainer.isEmpty())
			{
				ModelHelper.clearSelectableItemContainer(selectableItemContainer);
				AbstractTabModelViewController<?> currentTabModelViewController = getCurrentTabModelViewController();
				if (currentTabModelViewController != null)
				{
					currentTabModelViewController.notifyAdapterDataSetChanged();
				}
				return true;
			}

			AnalysisManager.ScreenName screenName = getScreenName();
			AnalysisManager.event("v3_SelectSongsLayer", "v3_Close", screenName == null ? null : screenName.name);
			// Returns false when neither the alert nor the hand-back handled the close, so the
			// back event passes on to the caller.
			return showPublicPlaylistAlert() || tryPassSelectionBack();
		}
	};

	@Override
	public void showEmptyView()
	{
		// Empty-view display is disabled for this pager.
		return;
	}

	@Override
	public boolean isSupportBackKey()
	{
		return true;
	}

	/**
	 * Applies only when isDirectAppend is false. It passes isAdvanceSelection=true, so no tracks
	 * are stored and the workshop gets applyReturnedTracks(false).
	 */
	private boolean tryPassSelectionBack()
	{
		return (!parameter.isDirectAppend) ? passSelectionToWorkshop(getCurrentTabSelectableItemContainer(), true) : false;
	}

	@Override
	public void onSelectableDataChanged(int selectedCount, int itemCount)
	{
		// In DISPLAY mode the button label and its enabled state are left untouched.
		if (getViewMode() == ViewMode.DISPLAY)
			return;

		super.onSelectableDataChanged(selectedCount, itemCount);

		if (mConfirmModeBottombarLayout == null)
			return;

		String c = ResourceHelper.getString(parameter.okBtnResId);

		// With okBtnResId reading "Add": 3 selected gives "Add (3)" and an enabled button; 0 gives
		// "Add" and a disabled button.
		if (selectedCount > 0)
		{
			String newStr = c + " (" + String.valueOf(selectedCount) + ")";
			mConfirmModeBottombarLayout.confirm.setText(newStr);
			mConfirmModeBottombarLayout.confirm.setEnabled(true);
		}
		else
		{
			mConfirmModeBottombarLayout.confirm.setText(c);
			mConfirmModeBottombarLayout.confirm.setEnabled(false);
		}
	}

	/**
	 * Returns true only after showing the dialog, which happens when isDirectAppend is set and the
	 * playlist is public. parameter.playlist must be non-null even in SELECT mode, because
	 * isPublic() is called before the flag check.
	 */
	private boolean showPublicPlaylistAlert()
	{
		final Playlist playlist = parameter.playlist;
		final boolean isPublic = playlist.isPublic();

		if (!parameter.isDirectAppend || !isPublic)
			return false;

		final FragmentActivity activity = getActivity();

		new AlertMessageDialogFragment.Builder(activity, false)
			.setType(6)
			.setMessage(R.string.alert_message_playlist_create_public_no_track)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();

					// This dialog is reached only when isDirectAppend is true. So
					// tryPassSelectionBack returns false here, and Cancel pops the screen; OK just
					// dismisses and stays.
					if (!tryPassSelectionBack())
					{
						AppHelper.popStack((Stackable.StackableAccessible)activity, false);
					}
				}
			})
			.create().show(activity);
		return true;
	}

	private void confirmSelection()
	{
		final AnalysisManager.ScreenName screenName = getScreenName();

		AbstractTabModelViewController<?> currentTabModelViewController = getCurrentTabModelViewController();
		// The analytics event name depends on which tab controller class is current.
		if (currentTabModelViewController instanceof PlaylistEditorTabListenedModelViewController)
		{
			AnalysisManager.event("v3_SelectSongsLayer_RecentlyPlayed", "v3_Add", screenName == null ? null : screenName.name);
		}
		else if (currentTabModelViewController instanceof PlaylistEditorTabSearchModelViewController)
		{
			AnalysisManager.event("v3_SelectSongsLayer_Search", "v3_Add", screenName == null ? null : screenName.name);
		}

		ObservableList<SelectableItem> selectableItemContainer = getCurrentTabSelectableItemContainer();

		// A null or empty selection is ignored, with no append and no hand-back.
		if (selectableItemContainer == null || selectableItemContainer.isEmpty())
			return;

		if (parameter.isDirectAppend)
		{
			appendTracks(selectableItemContainer);
		}
		else
		{
			passSelectionToWorkshop(selectableItemContainer, false);
		}
	}

	/**
	 * Returns true only when it hands off and pops. It returns false, with no side effects, if the
	 * fragment below is not an AbstractFragment or its controller is not a workshop.
	 */
	private boolean passSelectionToWorkshop(ObservableList<SelectableItem> datas, final boolean isAdvanceSelection)
	{
		FragmentActivity activity = getActivity();
		Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible)activity;

		final AbstractFragment fragment;
		// Index count-2 is the fragment directly beneath the top of the stack; with 3 fragments
		// stacked, that is index 1.
		Fragment lastedFragment = AppHelper.getStackFragment(stackableAccessible, AppHelper.getStackCount(stackableAccessible) - 2);
		if (lastedFragment instanceof AbstractFragment)
		{
			fragment = (AbstractFragment)lastedFragment;
		}
		else
		{
			return false;
		}

		AbstractModelViewController<?> modelViewController = fragment.getModelViewController();
		if (modelViewController instanceof PlaylistWorkshopModelViewController)
		{
			// Only the confirm path (isAdvanceSelection false) stores tracks. Each SelectableItem
			// is cast to Track and put into the selectable-item data descriptor for the workshop
			// to read.
			if (!isAdvanceSelection)
			{
				ArrayContainer<Track> trackContainer = new ArrayContainer<>();
				for (SelectableItem selectableItem : datas.<SelectableItem>getListOf())
				{
					Track track = (Track)selectableItem;
					trackContainer.add(track);
				}
				AppHelper.setDataOnFragmentDataDescriptor(activity, R.id.fragment_datadescriptor_arraycontainer_selectableitem, trackContainer);
			}

			final PlaylistWorkshopModelViewController workshop = (PlaylistWorkshopModelViewController)modelViewController;
			// The workshop update is queued on its fragment rather than called directly, and then
			// this screen is popped. The confirm path calls applyReturnedTracks(true), the close
			// path applyReturnedTracks(false).
			fragment.enqueue(new FragmentDispatcherRunnable()
			{
				@Override
				public void onExecute(@NonNull Fragment targetFragment)
				{
					workshop.applyReturnedTracks(!isAdvanceSelection);
				}
			});
			AppHelper.popStack((Stackable.StackableAccessible)getActivity(), false);
			return true;
		}
		return false;
	}

	/**
	 * Sends the selected tracks and the makePublic flag to the server in one call. The screen is
	 * popped only on success; on failure it stays open so the user can change the selection.
	 */
	private void appendTracks(ObservableList<SelectableItem> collections)
	{
		final String playlistId = parameter.playlist.id;
		List<Track> trackIds = collections.getListOf();

		// The activity is captured now for the data-descriptor writes. popStack, however, reads
		// getActivity() when the callback runs.
		final FragmentActivity activity = getActivity();
		PlaylistHelper.appendTrack(mFragment, playlistId, trackIds, parameter.makePublic,
			new PlaylistHelper.OnResult<PlaylistModified>()
			{
				@Override
				public boolean isShowToastWhenFailed()
				{
					return true;
				}

                @Override
                public void onSuccess(PlaylistModified playlistModified)
                {
	                AppHelper.setDataOnFragmentDataDescriptor(activity, R.id.fragment_datadescriptor_simple_boolean_result, true);

	                AppHelper.popStack((Stackable.StackableAccessible)getActivity(), false);

                    // Marks the local playlist public only after the server accepted the change,
                    // so the playlist sent to the listener reflects it.
                    if (parameter.makePublic)
                        parameter.playlist.setPublic(true);

                    parameter.sendResult(EventListener.EventType.APPEND_SELECTED_TRACK_N_COMMIT, true, parameter.playlist);
                }

				@Override
				public void onApiFailed(Throwable th)
				{
					ErrorType errorType = ExceptionHelper.getErrorType(th);

					// These four errors are shown in a confirm dialog built from the throwable.
					// Every other error goes to the shared default handler.
					switch (errorType)
					{
						// Private 플레이 리스트에 구매 불가곡 추가하려는 경우
						case CAN_ADD_TO_PRIVATE_PLAYLIST_AFTER_PURCHASE:
						case CAN_NOT_ADD_TO_PRIVATE_PLAYLIST_WITH_NOT_PURCHASED_TRACK:
						case CAN_NOT_SET_PUBLIC_PLAYLIST_WITH_PURCHASE_ONLY_TRACK:
						case PLAYLIST_TRACK_MAX_COUNT_EXCEED:
							AlertDialogHelper.showConfirmDialog(getActivity(), null, th, true);
							break;

						default:
							PlaylistHelper.handleDefaultError(mFragment, th, null, null);
							break;
					}

					AppHelper.setDataOnFragmentDataDescriptor(activity, R.id.fragment_datadescriptor_simple_boolean_result, false);

					parameter.sendResult(EventListener.EventType.APPEND_SELECTED_TRACK_N_COMMIT, false, null);
				}

				@Override
				public void onFailed(Throwable th)
				{
					// In this failure path no dialog is shown from here; only the false result is
					// recorded and sent.
					AppHelper.setDataOnFragmentDataDescriptor(activity, R.id.fragment_datadescriptor_simple_boolean_result, false);
					parameter.sendResult(EventListener.EventType.APPEND_SELECTED_TRACK_N_COMMIT, false, null);
				}
			}
		);
	}
}
