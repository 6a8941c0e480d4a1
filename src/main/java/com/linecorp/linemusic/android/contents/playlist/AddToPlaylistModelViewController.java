/*
 * Shows the user's own playlists, loaded through GET_MY_PLAYLIST, in a layer and appends the
 * tracks passed in the fragment arguments to the playlist tapped. onRestoreParam fills trackList
 * and fromPlayer from the Bundle; while the track list is missing or empty, creating and adding do
 * nothing. playlistDataHolder turns the loaded response into rows, and clickController sorts
 * clicks from rows, the toolbar close button and the empty view by view id. A successful append
 * pops the layer and shows a toast, while some server error types get their own dialogs.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractListModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.settings.PurchasedMusicManager;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistModified;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * 컨텐츠에 있는 곡을 플레이리스트에 추가하는 레이어 화면
 */
public class AddToPlaylistModelViewController extends AbstractListModelViewController<MorePlaylistResponse>
{
	/**
	 * Chooses CREATE_APPEND_PLAYER over CREATE_APPEND when a new playlist is created; it is false
	 * unless the Bundle says otherwise.
	 */
	private boolean fromPlayer;
	/**
	 * Tracks to add. This stays null if PARAM_LIST was absent, and then both create and add clicks
	 * return early.
	 */
	private ObservableList<Track> trackList;

	/**
	 * Back press only logs the same close event as the toolbar close button; this listener pops
	 * nothing itself and returns false.
	 */
	private BackKeyListener backKeyListener = new BackKeyListener()
	{
		@Override
		public boolean OnBackKeyEvent()
		{
			AnalysisManager.event("v3_AddToPlaylistLayer", "v3_Close");

			return false;
		}
	};

	/**
	 * Builds the rows from the current response on each call. It returns null when there is no
	 * response or no playlists, so an empty account shows no create row either. Example: 3
	 * playlists in DISPLAY mode give 4 rows, the create row first and then the 3 playlists; in any
	 * other view mode there are just the 3.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>()
	{

		@Nullable
		@Override
		public List<Playlist> getDisplayList()
		{
			MorePlaylistResponse response = mDataHolder.get();
			MoreList<Playlist> moreList = response == null ? null : response.result;
			if (moreList != null && moreList.size() > 0)
			{
				List<Playlist> resList = new ArrayList<>();
				if(getViewMode() == ViewMode.DISPLAY)
				{
					// 맨 위에 플레이리스트 생성 항목을 둔다.
					Playlist newPlaylist = new Playlist(true);
					newPlaylist.viewType = 14;
					newPlaylist.tag = new SeparateTagModel(ResourceHelper.getString(R.string.button_create_playlist));
					resList.add(newPlaylist);
				}

				// The viewType is written onto the response's own Playlist objects, so it changes
				// the data held in mDataHolder.
				for(Playlist playlist : moreList.itemList)
				{
					playlist.viewType = 13;
					resList.add(playlist);
				}

				return resList;
			}

			return null;
		}
	};

	/**
	 * One handler serves playlist rows, the toolbar close button set in onInflateToolbar and the
	 * empty view from showEmptyView. Every click lands in onPlaylistClick and is told apart by
	 * view id.
	 */
	private final BasicClickEventController<Playlist> clickController = new BasicClickEventController.SimpleBasicClickEventController<Playlist>()
	{

		@Override
		public void onOtherwiseClick(View v, int viewId, int position, Playlist model, boolean isAbuse)
		{
			// All clicks are routed through onPlaylistClick.
			onPlaylistClick(v, viewId, position, model, isAbuse);
		}

		protected void onPlaylistClick(View v, int viewId, int position, Playlist model, boolean isAbuse)
		{
			super.onOtherwiseClick(v, viewId, position, model, isAbuse);

			// Repeated taps still reach the base handler above, but they start no action on this screen.
			if(isAbuse)
			{
				return;
			}

			// Any view id not listed falls to default and counts as picking the row's playlist. A
			// new clickable view inside a row therefore needs its own case here, or it will append
			// tracks.
			switch (viewId)
			{
				case R.id.empty_button:
				case R.id.my_playlist_creation:
				case R.id.my_playlist_creation_icon:
				case R.id.my_playlist_creation_text:
				{
					AnalysisManager.event("v3_AddToPlaylistLayer", "v3_CreatePlaylist");

					createPlaylist();
				} break;

				case R.id.toolbar_right_image_btn:
				{
					AnalysisManager.event("v3_AddToPlaylistLayer", "v3_Close");

					// Layer를 닫는다.
					AppHelper.popStack((Stackable.StackableAccessible)getActivity(), false);
				} break;

				default:
				{
					AnalysisManager.event("v3_AddToPlaylistLayer", "v3_SelectPlaylist", model);

					// 플레이리스트에 곡 추가
					addTrackToPlaylist(model);
				} break;
			}
		}

		// Opens the playlist workshop in a create-and-append mode without closing this layer. Only
		// the first track is handed to WorkshopParam; with 5 tracks passed in, tracks.get(0) is
		// the only one it receives.
		private void createPlaylist()
		{
			List<Track> tracks = trackList != null ? trackList.getList() : null;
			if (tracks == null || tracks.isEmpty())
			{
				return;
			}

			PlaylistWorkshopFragment.WorkshopType workshopType = fromPlayer ? PlaylistWorkshopFragment.WorkshopType.CREATE_APPEND_PLAYER : PlaylistWorkshopFragment.WorkshopType.CREATE_APPEND;

			PlaylistWorkshopFragment.WorkshopParam newPlaylistParam = new PlaylistWorkshopFragment.WorkshopParam(workshopType, null, tracks.get(0), null, true);
			PlaylistWorkshopFragment.startFragment(getActivity(), newPlaylistParam, false);
		}

		// Sends the whole track list to the chosen playlist by its id. The layer stays open until
		// the request succeeds, and a null model or an empty list sends nothing.
		private void addTrackToPlaylist(Playlist model)
		{
			if (model == null)
			{
				return;
			}

			List<Track> tracks = trackList != null ? trackList.getList() : null;
			if (tracks == null || tracks.isEmpty())
			{
				return;
			}

			PlaylistHelper.appendTrack(mFragment, model.id, tracks, false, new PlaylistHelper.PlaylistModifiedResultListener(getActivity(), model.getTitle(), false, false, false)
			{
				@Override
				public void onSuccess(PlaylistModified playlistModified)
				{
					super.onSuccess(playlistModified);

					// Layer에서 빠져나간다.
					AppHelper.popStack((Stackable.StackableAccessible)getActivity(), false);

					ToastHelper.show(R.string.toast_playlist_add_track_success, model.getTitle());
				}

				@Override
				public void onApiFailed(Throwable throwable)
				{
					super.onApiFailed(throwable);

					// The error type picks the reaction. The track-limit and purchased-track
					// errors show a confirm dialog built from the throwable, and the
					// purchase-needed error offers to buy. Every other type goes to
					// PlaylistHelper.handleDefaultError.
					ErrorType errorType = ExceptionHelper.getErrorType(throwable);
					switch (errorType)
					{
						case PLAYLIST_TRACK_MAX_COUNT_EXCEED:
						case CAN_ONLY_ADD_TO_PRIVATE_PLAYLIST_WITH_PURCHASED_TRACK:
						{
							AlertDialogHelper.showConfirmDialog(getActivity(), null, throwable, true);
						} break;

						case CAN_ADD_TO_PRIVATE_PLAYLIST_AFTER_PURCHASE:
						{
							String alertMessage = ExceptionHelper.getMessage(throwable);

							AlertDialogHelper.showChoiceDialog(getActivity(), new AlertDialogHelper.OnDialogButtonClickListener()
							{
								@Override
								public boolean onClickPositive(@NonNull DialogInterface dialog)
								{
									// Only the first track is offered for purchase, even when
									// several were being added.
									Track track = tracks.get(0);

									PurchasedMusicManager.purchaseItem(getActivity(), track, true, null, null);

									return false;
								}

								@Override
								public boolean onClickNegative(@NonNull DialogInterface dialog)
								{
									return false;
								}
							}, R.string.purchase, R.string.cancel, null, alertMessage);

						} break;

						default:
						{
							PlaylistHelper.handleDefaultError(mFragment, throwable, null, null);
						} break;
					}
				}

				@Override
				public boolean isShowToastWhenFailed()
				{
					return true;
				}

			});
		}
	};

	/**
	 * Reads the arguments the fragment was opened with. The cast is unchecked, so PARAM_LIST must
	 * hold an ObservableList of Track; a missing key leaves trackList null and fromPlayer false.
	 */
	@Override
	public void onRestoreParam(@NonNull Bundle extras)
	{
		super.onRestoreParam(extras);

		trackList = (ObservableList<Track>) extras.getSerializable(AddToPlaylistFragment.PARAM_LIST);
		fromPlayer = extras.getBoolean(AddToPlaylistFragment.PARAM_FROM_PLAYER, false);
	}

	@NonNull
	@Override
	public ApiRaw getApiRaw()
	{
		return ApiRaw.GET_MY_PLAYLIST;
	}

	@Override
	public RecyclerViewAdapter.AdapterItem<?>[] getAdapterItems()
	{
		// A single adapter item draws both the create row and the playlist rows from
		// playlistDataHolder and sends their clicks to clickController.
		return new RecyclerViewAdapter.AdapterItem<?>[]
			{
				new PlaylistAdapterItem(mFragment, playlistDataHolder, clickController)
			};
	}

	@Override
	public void onInflateToolbar(@NonNull GeneralToolbarLayout view)
	{
		super.onInflateToolbar(view);

		view.setType(Toolbar.Type.NONE_TITLE_IMAGE);

		// The close image shares clickController, so its tap is handled in the same switch as row
		// clicks.
		ToolbarHelper.setImageResource(view, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close, clickController);
	}

	@Nullable
	@Override
	public CharSequence getToolbarTitle()
	{
		return ResourceHelper.getString(R.string.add_to_playlist_main_title);
	}

	@Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	public void showEmptyView()
	{
		setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_PLAYLIST_IN_ADD_TO_PLAYLIST, clickController));
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController()
	{
		return clickController;
	}

	@Override
	public void onActivityCreated(FragmentActivity activity)
	{
		super.onActivityCreated(activity);

		// Hide GNB
		AppHelper.hideGnbTab(activity);
	}

	@Nullable
	@Override
	public ListMetadata onCreateListMetadata()
	{
		return null;
	}

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener()
	{
		return backKeyListener;
	}

	@Override
	public boolean isSupportBackKey()
	{
		return true;
	}

	@Override
	public boolean isSupportGnbTabRestore()
	{
		return false;
	}
}
