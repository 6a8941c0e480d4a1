/*
 * Shows the tracks of one offline-saved album, playlist, album group or artist as a list, loaded
 * from the local cache through CacheHelper according to the general-parameter mode. Each loaded
 * result is wrapped and stored in mDataHolder, and the adapter, titles and info bar all read from
 * there. A cache observer keeps the toolbar's download indicator and each track's download status
 * in step with CacheServiceUIManager, and a playback listener redraws rows on playback errors. The
 * click controller switches between DISPLAY and EDIT modes, and edits are written back through
 * updateTrackList. onStart registers the observers and loads content, and onStop unregisters them,
 * so the two must stay paired.
 */
package com.linecorp.linemusic.android.contents.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.AbstractModelViewController.InflateType;
import com.linecorp.linemusic.android.app.AbstractModelViewController.TitleType;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.AbstractListModelViewController;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.GAHandlerForV3;
import com.linecorp.linemusic.android.contents.common.GeneralFragment;
import com.linecorp.linemusic.android.contents.common.GeneralFragment.Mode;
import com.linecorp.linemusic.android.contents.common.OfflineDownloadHelper;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.SyncDialogFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar.Target;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.offline.OfflineEnd;
import com.linecorp.linemusic.android.model.offline.OfflineEndResponse;
import com.linecorp.linemusic.android.model.playlist.OwnerType;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Typed on OfflineEndResponse, the wrapper that every TrackResultListener builds and stores in
 * mDataHolder; the rest of the controller reads it back through ModelHelper.getResult as an
 * OfflineEnd.
 */
public class OfflineTrackEndModelViewController extends AbstractListModelViewController<OfflineEndResponse> {

	/**
	 * Created in instantiateRecyclerViewAdapter and handed out by
	 * clickEventController.getAdapterItem, so it is null until the adapter exists.
	 */
	private TrackAdapterItem trackAdapterItem;

	/**
	 * Built in inflateObject for the TOOLBAR type; updateToolbarState and updateRightTextEnable
	 * return early while it is null, so cache events that arrive before inflation change nothing
	 * on screen.
	 */
	private GeneralToolbarLayout generalToolbar;

	/**
	 * Built for the INFOBAR type and returned as the only entry of getLayers; onViewCreated hides
	 * its right extra button in the two sort modes.
	 */
	private InfoBarLayout infoBarLayout;

	/**
	 * Starts true, so the edit button stays disabled until updateToolbarState sees a state in
	 * which the queue is not ongoing; updateRightTextEnable reads it.
	 */
	private boolean queueOngoing = true;

	/**
	 * Posted with a delay by showEmptyView so an empty screen closes itself; the pop is skipped
	 * when no activity is attached at run time, and the host activity must implement
	 * Stackable.StackableAccessible or the cast fails.
	 */
	private final Runnable popStackRunnable = new Runnable() {
		@Override
		public void run() {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				AppHelper.popStack((Stackable.StackableAccessible) activity, false);
			}
		}
	};

	/**
	 * In any mode other than DISPLAY, back cancels the edit and returns to display mode, consuming
	 * the key; in DISPLAY it returns false so the host handles back as usual.
	 */
	private final BackKeyListener backKeyListener = new BackKeyListener() {
		@Override
		public boolean OnBackKeyEvent() {
			boolean consumed = false;

			if (getViewMode() != ViewMode.DISPLAY) {
				clickEventController.requestCancel();
				clickEventController.requestDisplayMode();

				consumed = true;
			}

			return consumed;
		}
	};

	/**
	 * Each listener below is created on first use and then reused; it keeps the model it was first
	 * built with. The action number tells TrackResultListener what follows a result: 0 for a load,
	 * 1 for an update, 2 for a download.
	 */
	private TrackResultListener albumDetailListener = null;
	private TrackResultListener playlistDetailListener = null;
	private TrackResultListener albumSortListener = null;
	private TrackResultListener artistSortListener = null;
	private TrackResultListener albumUpdateListener = null;
	private TrackResultListener playlistUpdateListener = null;
	private TrackResultListener albumTypeListener = null;
	private TrackResultListener artistTypeListener = null;
	TrackResultListener albumDownloadListener = null;
	TrackResultListener playlistDownloadListener = null;

	/**
	 * Registered when entering edit mode in onToolbarUpdate. It shows the count as
	 * "selected/total", marks select-all as selected once selectedCount reaches totalCount, and
	 * enables delete only with at least one selection. Example: 3 of 10 selected shows "3/10",
	 * select-all off, delete on; 0 of 0 shows "0/0" with select-all on and delete off.
	 */
	private ObservableList.Observer selectableObserver = new ObservableList.Observer() {
		@Override
		public void onDataChanged(ObservableList.Observer.Event event, int selectedCount, int totalCount) {
			if (getViewMode() != ViewMode.DISPLAY) {
				ToolbarHelper.setSelected(generalToolbar, Target.LEFT_TEXT, (selectedCount >= totalCount));
				ToolbarHelper.setText(generalToolbar, Target.LEFT_TEXT, selectedCount + "/" + totalCount);

				if (mDeleteModeBottombarLayout != null) {
					mDeleteModeBottombarLayout.delete.setEnabled(selectedCount > 0);
				}
			}
		}
	};

	/**
	 * Set true when a track event reports a downloading state and false on a normal or prepared
	 * state.
	 */
	private boolean downloading = false;

	/**
	 * Registered in onStart and unregistered in onStop; every callback first refreshes the
	 * toolbar's download indicator from the reported state.
	 */
	private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {
		@Override
		public void onDownloadState(int state) {
			JavaUtils.log("LookAt", "onDownloadState: status-" + Long.toHexString(state));
			updateToolbarState(generalToolbar, state);
		}

		@Override
		public void onDownloadTrack(int state, int primaryKey, String id, String parentId, String type) {
			JavaUtils.log("LookAt", "onDownloadTrack: status-" + Long.toHexString(state) + " id:" + id + " parent id:" + parentId + " type:" + type);
			updateToolbarState(generalToolbar, state);
			updateTrackStatus(state, primaryKey);
			if (CacheState.isDownloadingState(state)) {
				downloading = true;
				notifyAdapterDataSetChanged();
			} else if (CacheState.isNormalState(state) || CacheState.isPreparedState(state)) {
				downloading = false;
				notifyAdapterDataSetChanged();
			}
		}

		@Override
		public void onProgressTrack(int state, int primaryKey, String id, String parentId, String type, int track, int playlist) {
		}

		@Override
		public void onErrorTrack(int state, int primaryKey, String id, String parentId, String type, String extra, Exception e) {
			JavaUtils.log("LookAt", "onErrorTrack: status-" + Long.toHexString(state) + " id:" + id + " parent id:" + parentId + " type:" + type);
			updateToolbarState(generalToolbar, state);
			if (CacheState.isBlockedState(state) || CacheState.isQueueException(state)) {
				updateTrackStatus(state, primaryKey);
				notifyAdapterDataSetChanged();
			}
		}

		// Finds the track by its user cache primary key with a linear scan, first match wins, and
		// converts the cache state into a DownloadStatus on it; it does nothing when there is no
		// result, no list or no match.
		private void updateTrackStatus(int state, int primaryKey) {
			OfflineEnd result = ModelHelper.getResult(mDataHolder);
			if (result == null) {
				return;
			}

			List<Track> tracks = result.trackList;
			if (tracks == null) {
				return;
			}
			Track it = null;
			for (Track track: tracks) {
				if (primaryKey == track.getUserCachePrimaryKey()) {
					it = track;
					break;
				}
			}
			if (it == null) {
				return;
			}

			it.setDownloadStatus(OfflineDownloadManager.DownloadStatus.convertToDownloadStatus(state));
		}
	};

	/**
	 * Reads the latest state from the manager instead of taking one from an event, so it can
	 * refresh the indicator at any time.
	 */
	private final Runnable statusRunnable = new Runnable() {
		@Override
		public void run() {
			int state = CacheServiceUIManager.getInstance().getLatestDownloadState();
			updateToolbarState(generalToolbar, state);
		}
	};

	/**
	 * Only errors are handled here: a failed playback redraws the rows.
	 */
	private final OnPlaybackUpdateListener playbackListener = new SimpleOnPlaybackUpdateListener() {
		@Override
		public void onError(int what, String type, String errorString) {
			super.onError(what, type, errorString);
			notifyAdapterDataSetChanged();
		}
	};

	/**
	 * The event category is the handler's category plus "_SyncPopup". ORIGINAL opens the album or
	 * playlist this screen was saved from, SYNC downloads it again, and CANCEL only sends its
	 * event.
	 */
	private final SyncDialogFragment.OnClickListener syncClickListener = new SyncDialogFragment.OnClickListener() {
		@Override
		public void onClick(SyncDialogFragment.ButtonType which) {
			Mode mode = getGeneralParamMode();
			String category = gaHandler.getCategory();
			category += "_" + "SyncPopup";
			switch (which) {
				case ORIGINAL:
					gaHandler.sendGaEvent(category, "v3_ViewOriginal", null);
					showOriginal();
					break;

				case SYNC:
					gaHandler.sendGaEvent(category, "v3_Sync", null);
					syncDownload();
					break;

                case CANCEL:
                    gaHandler.sendGaEvent(category, "v3_SyncCancel", null);
                    break;
			}
		}

		// Only the album and playlist modes open a screen; the sort modes, or a result without the
		// album or playlist, do nothing.
		private void showOriginal() {
			OfflineEnd result = ModelHelper.getResult(mDataHolder);
			if (result == null) {
				return;
			}

			FragmentActivity activity = getActivity();
			Mode mode = getGeneralParamMode();
			switch (mode) {
			case OFFLINE_TRACK_ALBUM:
				Album album = result.album;
				if (album == null) {
					break;
				}
				AlbumDetailFragment.startFragment(activity, album.id, null, new AnalysisManager.ScreenName("v3_AlbumEnd"));
				break;
			case OFFLINE_TRACK_PLAYLIST:
				Playlist playlist = result.playlist;
				if (playlist == null) {
					break;
				}
				PlaylistEndFragment.startFragment(activity, playlist, new AnalysisManager.ScreenName("v3_PlaylistEnd_UnknownEnd"));
				break;
			case OFFLINE_TRACK_SORT_BY_ALBUM:
				break;
			case OFFLINE_TRACK_SORT_BY_ARTIST:
				break;
			default:
				break;
			}
		}

		// As with showOriginal, only the album and playlist modes act; the sort modes have nothing
		// to sync.
		private void syncDownload() {
			OfflineEnd result = ModelHelper.getResult(mDataHolder);
			if (result == null) {
				return;
			}

			Mode mode = getGeneralParamMode();
			switch (mode) {
				case OFFLINE_TRACK_ALBUM:
					downloadAlbumTracks(result);
					break;
				case OFFLINE_TRACK_PLAYLIST:
					downloadPlaylistTracks(result);
					break;
				case OFFLINE_TRACK_SORT_BY_ALBUM:
					break;
				case OFFLINE_TRACK_SORT_BY_ARTIST:
					break;
				default:
					break;
			}
		}

		// Fetches the album's current track list through OfflineHelper, then hands it to
		// OfflineDownloadHelper with albumDownloadListener. That listener's action 2 makes its
		// result start the download queue, and a failure keeps the screen open instead of showing
		// the empty view.
		private void downloadAlbumTracks(OfflineEnd result) {
			final Album album = result.album;
			if (album == null) {
				return;
			}
			if (albumDownloadListener == null) {
				albumDownloadListener = new TrackResultListener(album, 2);
			}

			OfflineHelper.getAlbumTrackList(album.id, mFragment, true, new OfflineHelper.OnResultListener<Track, Album>() {

				@Override
				public void onSuccess(List<Track> response, Album detail) {
					handleAlbumTracks(response, detail);
				}

				@Override
				public void onFailed(Throwable responseThrowable) {
					// A missing album shows a confirm dialog whose button refreshes the cached
					// album list and then closes this screen through showEmptyView; any other
					// error only shows a snack bar.
					if (ExceptionHelper.getErrorType(responseThrowable) == ErrorType.ALBUM_NOT_FOUND) {
						String message = ResourceHelper.getString(R.string.alert_message_no_album);
						AlertDialogHelper.showConfirmDialog(getActivity(), null, message, false, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
								updateAlbumList(album);
							}
						});
					} else {
						SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), ExceptionHelper.getMessage(responseThrowable));
					}
				}

				// Copies the server title into the album object this screen holds before
				// downloading. An empty or null list is treated like a missing album, with the
				// same dialog and cache refresh.
				public void handleAlbumTracks(List<Track> response, Album detail) {
					album.title = detail.title;
					if (response != null && !response.isEmpty()) {
						OfflineDownloadHelper.downloadAlbum(mFragment, false, rightExtraButton, detail, response, getListMetadataAccessible(),
								albumDownloadListener, false, false, false);
					} else {
						String message = ResourceHelper.getString(R.string.alert_message_no_album);
						AlertDialogHelper.showConfirmDialog(getActivity(), null, message, true, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
								updateAlbumList(album);
							}
						});
					}
				}

				// On success showEmptyView runs, which removes the info bar and schedules
				// popStackRunnable, so this screen closes after the refresh.
				private void updateAlbumList(Album album) {
					CacheHelper.updateAlbumList(null, Arrays.asList(album), mFragment, new SimpleOnResultListener() {
						@Override
						public void onResult(DataParam param, @Nullable Object result) {
							onAlbumsUpdated(param, (List<Album>) result);
						}

						public void onAlbumsUpdated(DataParam param, @Nullable List<Album> result) {
							super.onResult(param, result);
							showEmptyView();
						}

						@Override
						public void onFail(DataParam param, @NonNull Exception e) {
							super.onFail(param, e);
							SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), ExceptionHelper.getMessage(e));
						}
					});
				}
			});
		}

		// Unlike the album path, a missing playlist only shows a dialog and leaves the cache and
		// the screen as they are.
		private void downloadPlaylistTracks(OfflineEnd result) {
			final Playlist playlist = result.playlist;
			if (playlist == null) {
				return;
			}
			if (playlistDownloadListener == null) {
				playlistDownloadListener = new TrackResultListener(playlist, 2);
			}

			OfflineHelper.getPlaylistTrackList(playlist.id, mFragment, true, new OfflineHelper.OnResultListener<Track, Playlist>() {

				@Override
				public void onSuccess(List<Track> response, Playlist detail) {
					handlePlaylistTracks(response, detail);
				}

				@Override
				public void onFailed(Throwable responseThrowable) {
					if (ExceptionHelper.getErrorType(responseThrowable) == ErrorType.PLAYLIST_NOT_FOUND) {
						String message = ResourceHelper.getString(R.string.alert_message_no_playlist);
						AlertDialogHelper.showConfirmDialog(getActivity(), null, message, false, null);
					} else {
						SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), ExceptionHelper.getMessage(responseThrowable));
					}
				}

				public void handlePlaylistTracks(List<Track> response, Playlist detail) {
					// Another owner's non-public playlist is refused even when tracks came back;
					// the title is copied only when a download actually starts.
					if (detail.getOwnerType() != OwnerType.MINE && !detail.isPublic()) {
						String message = ResourceHelper.getString(R.string.alert_message_closed_playlist);
						AlertDialogHelper.showConfirmDialog(getActivity(), null, message, true, null);
					} else if (response != null && !response.isEmpty()) {
						playlist.setTitle(detail.getTitle());
                        OfflineDownloadHelper.downloadPlaylist(mFragment, false, rightExtraButton, detail, response,
                                getListMetadataAccessible(), playlistDownloadListener, false, false, false);
					} else {
						String message = ResourceHelper.getString(R.string.alert_message_playlist_no_song);
						AlertDialogHelper.showConfirmDialog(getActivity(), null, message, true, null);
					}
				}
			});
		}
	};

	/**
	 * Reads the current result on every call, so the adapter always shows whatever mDataHolder
	 * last received; it returns null while there is no result.
	 */
	private final AbstractAdapterItem.SimpleAdapterDataHolder<Track> trackDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<Track>() {
		@Override
		public List<Track> getDataList() {
			OfflineEnd result = ModelHelper.getResult(mDataHolder);
			return result == null ? null : ModelHelper.setViewType(result.trackList, 3);
		}
	};

	@Override
	@NonNull
	protected View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
		return view;
	}

	@Override
	protected boolean isSupportPrepareContent() {
		return false;
	}

	@Override
	protected void onApiSuccessResponse() {
	}

	/**
	 * Called for each type from generateInflateType. The toolbar starts in its display look: the
	 * select-all text on the left is wired but invisible, and the right text reads "edit". Other
	 * types return null.
	 */
	@Override
	protected Object inflateObject(@NonNull InflateType type, @NonNull View layerView, OfflineEndResponse response) {
		Object object = null;
		switch (type) {
			case TOOLBAR:
				generalToolbar = new GeneralToolbarLayout(mContext);
				generalToolbar.setType(Toolbar.Type.TEXT_TITLE_IMAGE_TEXT);
				generalToolbar.applyOnClickListener(clickEventController);
				ToolbarHelper.setSelected(generalToolbar, Target.TITLE, true);
				ToolbarHelper.setCompoundDrawables(generalToolbar, Target.LEFT_TEXT, new int[] {R.drawable.v3_selector_edit, 0, 0, 0});
				clickEventController.prepareSelectAllEvent(R.id.toolbar_left_text_btn, null);
				ToolbarHelper.setVisiblity(generalToolbar, Target.LEFT_TEXT, View.INVISIBLE);
				ToolbarHelper.setText(generalToolbar, Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));
				object = generalToolbar;
				break;
			case INFOBAR:
				infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SYNC_SHUFFLE);
				infoBarLayout.applyOnClickListener(clickEventController);
				clickEventController.preparePlayAllEvent(R.id.infobar_right_btn, false, null);
				object = infoBarLayout;
				break;
			default:
				break;
		}
		return object;
	}

	@Override
	protected InflateType[] generateInflateType() {
		return new InflateType[] { InflateType.TOOLBAR, InflateType.INFOBAR };
	}

	@Override
	@NonNull
	protected View[] getLayers(@NonNull Context context) {
		return new View[] { infoBarLayout };
	}

	@Nullable
	@Override
	protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context application) {
		trackAdapterItem = new TrackAdapterItem<>(mFragment, trackDataHolder, clickEventController);
		RecyclerViewAdapter adapter = new RecyclerViewAdapter(application, trackAdapterItem);
		clickEventController.prepare(mFragment, adapter);
		return adapter;
	}

	@Nullable
	@Override
	protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
		return new LinearLayoutManager(context);
	}

	@Override
	protected void onBindRecyclerView(@NonNull View layerView, @NonNull RecyclerView recyclerView, @NonNull RecyclerViewAdapter adapter, @NonNull RecyclerView.LayoutManager layoutManager) {
		super.onBindRecyclerView(layerView, recyclerView, adapter, layoutManager);
		clickEventController.prepare(mFragment, adapter);
	}

	/**
	 * DISPLAY restores the title and "edit", hides the selection counter and re-applies the
	 * download indicator from the latest state. EDIT clears the title, shows "done" and the
	 * counter, hides the download button, and registers selectableObserver, then notifies the
	 * container so the counter fills at once.
	 */
	@Override
	protected void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode) {
		super.onToolbarUpdate(toolbar, viewMode);
		if (viewMode == ViewMode.DISPLAY) {
			ToolbarHelper.setText(generalToolbar, Target.TITLE, getTitle(TitleType.TOOLBAR));
			ToolbarHelper.setText(generalToolbar, Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));
			ToolbarHelper.setVisiblity(generalToolbar, Target.LEFT_TEXT, View.INVISIBLE);
			updateToolbarState(toolbar, CacheServiceUIManager.getInstance().getLatestDownloadState());
		} else {
			ToolbarHelper.setText(generalToolbar, Target.TITLE, null);
			ToolbarHelper.setText(generalToolbar, Target.RIGHT_TEXT, ResourceHelper.getString(R.string.done));
			ToolbarHelper.setVisiblity(generalToolbar, Target.LEFT_TEXT, View.VISIBLE);
			ToolbarHelper.setVisiblity(generalToolbar, Target.RIGHT_EXTRA_BUTTON, View.INVISIBLE);

			ObservableList<SelectableItem> container = getSelectableItemContainer();
			if (container != null) {
				container.registerObserver(selectableObserver);
				container.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The cache query starts first; the observers are registered next, then the empty view is
	 * cleared and the toolbar is set for the current mode.
	 */
	@Override
	public void onStart() {
		super.onStart();
		loadContent();
		CacheServiceUIManager.getInstance().register(cacheObserver);
		addPlaybackListener(playbackListener);
		setEmptyView(null);
		onToolbarUpdate(generalToolbar, getViewMode());
		prepareContents(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		removePlaybackListener(playbackListener);
		MusicApplication.getHandler().removeCallbacks(statusRunnable);
		CacheServiceUIManager.getInstance().unregister(cacheObserver);
		if (generalToolbar != null) {
			setExtraButtonAnimation(generalToolbar, false);
		}
	}

	/**
	 * The current status is relayed right after adding, so the new listener gets a full snapshot
	 * without waiting for the next update.
	 */
	private void addPlaybackListener(OnPlaybackUpdateListener l) {
		JavaUtils.log("AbstractModelViewController", "addOnPlaybackUpdateRelayListener({0}) - listener: {1}", IDENTITY_HASHCODE, l);

		PlaybackUserInterfaceManager mPlaybackManager = PlaybackUserInterfaceManager.getInstance();
		mPlaybackManager.addOnPlaybackUpdateListener(l);
		relayPlaybackStatus(mPlaybackManager.getCurrentStatus(), l);
	}

	private void removePlaybackListener(OnPlaybackUpdateListener l) {
		PlaybackUserInterfaceManager mPlaybackManager = PlaybackUserInterfaceManager.getInstance();
		mPlaybackManager.removeOnPlaybackUpdateListener(l);
	}

	/**
	 * Passes the snapshot as state, position, playing list, metadata and duration, in that order.
	 */
	private void relayPlaybackStatus(PlaybackStatus playbackStatus, OnPlaybackUpdateListener listener) {
		JavaUtils.log("AbstractModelViewController", "relay({0}) - playbackStatus: {1}, listener: {2}", IDENTITY_HASHCODE, playbackStatus, listener);
		listener.onUpdateState(playbackStatus.ableState);
		listener.onPosition(playbackStatus.position);
		listener.onPlayingList(playbackStatus.referKey, playbackStatus.playingListCount);
		listener.onMetaData(playbackStatus.simpleTrack);
		listener.onDuration(playbackStatus.duration);
	}

	@Override
	public void showEmptyView() {
		removeBoundLayerViewChild(InflateType.INFOBAR);

		setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
		Handler handler = MusicApplication.getHandler();
		handler.removeCallbacks(popStackRunnable);
		handler.postDelayed(popStackRunnable, Constants.UI_SAFE_ANIMATION_DELAY_TIME);
	}

	@Override
	protected String getTitle(@NonNull TitleType type) {
		OfflineEnd result = ModelHelper.getResult(mDataHolder);
		if (result == null) {
			return null;
		}
		String title = null;
		switch (type) {
			case TOOLBAR:
				if (getViewMode() == ViewMode.DISPLAY) {
					Serializable serializable = getGeneralParamModel();
					if (serializable instanceof Album) {
						return ((Album) serializable).title;
					} else if (serializable instanceof Playlist) {
						return ((Playlist) serializable).getTitle();
					} else if (serializable instanceof Artist) {
						return ((Artist) serializable).name;
					}
				}
				break;
			case INFOBAR:
				if (result.trackList != null) {
					title = ResourceHelper.getFormattedTrackCount(result.trackList.size());
				}
				break;
			default:
				break;
		}
		return title;
	}

	@Override
	public boolean isSupportBackKey() {
		return true;
	}

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener() {
		return backKeyListener;
	}

	/**
	 * Without a general parameter the screen shows the empty view and closes. Each mode casts the
	 * parameter model to its own type, so the model must match the mode. The album and playlist
	 * modes read detail lists, the sort modes read plain track lists, and each result arrives
	 * through a load-action listener. Other modes load nothing.
	 */
	private void loadContent() {
		if (!hasGeneralParam()) {
			showEmptyView();
			return;
		}
		Mode mode = getGeneralParamMode();
		if (mode == Mode.OFFLINE_TRACK_ALBUM) {
			Album album = (Album) getGeneralParamModel();
			if (albumDetailListener == null) {
				albumDetailListener = new TrackResultListener(album, 0);
			}
			CacheHelper.getDetailTrackList(0, album, mFragment, albumDetailListener);

		} else if (mode == Mode.OFFLINE_TRACK_PLAYLIST) {
			Playlist playlist = (Playlist) getGeneralParamModel();
			if (playlistDetailListener == null) {
				playlistDetailListener = new TrackResultListener(playlist, 0);
			}
			CacheHelper.getDetailTrackList(0, playlist, mFragment, playlistDetailListener);

		} else if (mode == Mode.OFFLINE_TRACK_SORT_BY_ALBUM) {
			Album album = (Album) getGeneralParamModel();
			if (albumSortListener == null) {
				albumSortListener = new TrackResultListener(album, 0);
			}
			CacheHelper.getTrackList(0, album, mFragment, albumSortListener);

		} else if (mode == Mode.OFFLINE_TRACK_SORT_BY_ARTIST) {
			Artist artist = (Artist) getGeneralParamModel();
			if (artistSortListener == null) {
				artistSortListener = new TrackResultListener(artist, 0);
			}
			CacheHelper.getTrackList(0, artist, mFragment, artistSortListener);
		}
	}

	/**
	 * While the queue is ongoing the extra button animates. Otherwise the animation stops and the
	 * button is hidden for an empty queue, shows the error icon for a queue exception, or shows
	 * the save icon. Either way the edit button's enabled state is recomputed afterwards.
	 */
	private void updateToolbarState(Toolbar toolbar, int state) {
		if (toolbar == null) {
			return;
		}
		if (CacheState.isQueueOnGoing(state)) {
			queueOngoing = true;
			setExtraButtonAnimation(toolbar, true);
		} else {
			queueOngoing = false;
			setExtraButtonAnimation(toolbar, false);

			if (CacheState.isQueueEmpty(state)) {
				ToolbarHelper.setVisiblity(toolbar, Target.RIGHT_EXTRA_BUTTON, View.INVISIBLE);
			} else if (CacheState.isQueueException(state)) {
				ToolbarHelper.setImageResource(toolbar, Target.RIGHT_EXTRA_BUTTON, R.drawable.tool_ic_error);
				ToolbarHelper.setVisiblity(toolbar, Target.RIGHT_EXTRA_BUTTON, View.VISIBLE);
			} else {
				ToolbarHelper.setImageResource(toolbar, Target.RIGHT_EXTRA_BUTTON, R.drawable.tool_ic_save);
				ToolbarHelper.setVisiblity(toolbar, Target.RIGHT_EXTRA_BUTTON, View.VISIBLE);
			}
		}
		updateRightTextEnable(toolbar);
	}

	/**
	 * The edit button is disabled while the queue is ongoing; otherwise it is enabled only when
	 * the adapter has items.
	 */
	private void updateRightTextEnable(Toolbar toolbar) {
		if (toolbar == null) {
			return;
		}
		if (queueOngoing) {
			ToolbarHelper.setEnable(toolbar, Target.RIGHT_TEXT, false);
		} else {
			ToolbarHelper.setEnable(toolbar, Target.RIGHT_TEXT, !isEmptyAdapter());
		}
	}

	/*
	 * setting extra button's animation
	 */
	View rightExtraButton;
	/**
	 * A tag on the button records the last request, so repeated calls with the same value do
	 * nothing; many ongoing events start the drawable once. With no tag yet, the first call in
	 * either direction acts. Stopping touches the drawable only if it is still an
	 * AnimationDrawable, since updateToolbarState may already have replaced it with an icon.
	 */
	private void setExtraButtonAnimation(Toolbar toolbar, boolean start) {
		if (toolbar == null) {
			return;
		}
		if (start) {
			Object startAnimation = ToolbarHelper.getTag(toolbar, Target.RIGHT_EXTRA_BUTTON, R.id.tag_start_animation);
			if (!(startAnimation instanceof Boolean) || (Boolean) startAnimation != Boolean.TRUE) {
				JavaUtils.log("LookAtMe", "animation started");
				ToolbarHelper.setTag(toolbar, Target.RIGHT_EXTRA_BUTTON, R.id.tag_start_animation, Boolean.TRUE);
				ToolbarHelper.setVisiblity(toolbar, Target.RIGHT_EXTRA_BUTTON, View.VISIBLE);
				ToolbarHelper.setImageResource(toolbar, Target.RIGHT_EXTRA_BUTTON, R.drawable.v3_offline_progress_animation_images);
				AnimationDrawable drawable = (AnimationDrawable) ((ImageView) toolbar.getView(Target.RIGHT_EXTRA_BUTTON)).getDrawable();
				drawable.start();
			}
		} else {
			Object startAnimation = ToolbarHelper.getTag(toolbar, Target.RIGHT_EXTRA_BUTTON, R.id.tag_start_animation);
			if (!(startAnimation instanceof Boolean) || (Boolean) startAnimation != Boolean.FALSE) {
				JavaUtils.log("LookAtMe", "animation stopped");
				ToolbarHelper.setTag(toolbar, Target.RIGHT_EXTRA_BUTTON, R.id.tag_start_animation, Boolean.FALSE);
				ImageView imageView = (ImageView) toolbar.getView(Target.RIGHT_EXTRA_BUTTON);
				if (imageView.getDrawable() instanceof AnimationDrawable) {
					((AnimationDrawable) imageView.getDrawable()).stop();
					ToolbarHelper.clearAnimation(toolbar, Target.RIGHT_EXTRA_BUTTON);
				}
			}
		}
	}

	/**
	 * The album and playlist modes write the full remaining list together with the changed tracks.
	 * The sort modes pass only the changed tracks. Each update listener uses action 1, so its
	 * result returns the screen to display mode.
	 */
	private void updateTrackList(List<Track> tracks, List<Track> changedTracks) {
		Mode mode = getGeneralParamMode();
		if (mode == Mode.OFFLINE_TRACK_ALBUM) {
			Album album = (Album) getGeneralParamModel();
			if (albumUpdateListener == null) {
				albumUpdateListener = new TrackResultListener(album, 1);
			}
			CacheHelper.updateDetailTrackList(album, tracks, changedTracks, mFragment, albumUpdateListener);

		} else if (mode == Mode.OFFLINE_TRACK_PLAYLIST) {
			Playlist playlist = (Playlist) getGeneralParamModel();
			if (playlistUpdateListener == null) {
				playlistUpdateListener = new TrackResultListener(playlist, 1);
			}
			CacheHelper.updateDetailTrackList(playlist, tracks, changedTracks, mFragment, playlistUpdateListener);

		} else if (mode == Mode.OFFLINE_TRACK_SORT_BY_ALBUM) {
			Album album = (Album) getGeneralParamModel();
			if (albumTypeListener == null) {
				albumTypeListener = new TrackResultListener(album, 1);
			}
			CacheHelper.updateTrackTypeAlbum(album, changedTracks, mFragment, albumTypeListener);

		} else if (mode == Mode.OFFLINE_TRACK_SORT_BY_ARTIST) {
			Artist artist = (Artist) getGeneralParamModel();
			if (artistTypeListener == null) {
				artistTypeListener = new TrackResultListener(artist, 1);
			}
			CacheHelper.updateTrackTypeArtist(artist, changedTracks, mFragment, artistTypeListener);
		}
	}

	/**
	 * Clears the edit flag set in onEditMode, so the download manager is not left in edit state if
	 * the screen goes away mid-edit.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		OfflineDownloadManager.getInstance().setOfflineQueueEditStatus(false);
	}

	/**
	 * An offline event from the track menu reloads the list from the cache.
	 */
	private MenuDialogFragment.OnEventListener menuEventListener = new MenuDialogFragment.OnEventListener() {
		@Override
		public void onEvent(MenuDialogFragment.OnEventListener.EventType eventType) {
			switch (eventType) {
				case OFFLINE_EVENT:
					loadContent();
					break;
			}
		}
	};

	/**
	 * Its category is set in onRestoreParam, and syncClickListener appends "_SyncPopup" to it.
	 */
	GAHandlerForV3 gaHandler = new GAHandlerForV3();
	/**
	 * deletedTracks collects tracks removed in edit mode until "done". It is cleared on entering
	 * edit mode and on cancel.
	 */
	private final BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
		private List<Track> deletedTracks = new ArrayList<>();

		@Override
		protected void onDispatchClick(View view, int id, int position, Track track) {
			super.onDispatchClick(view, id, position, track);

			if (id == R.id.item_menu_btn && track.dimmed) {
				showDeleteConfirm(track);
			}
		}

		@Override
		protected void onOtherwiseClick(View view, int id, int position, Track track, boolean isAbuse) {
			if (isAbuse) {
				return;
			}
			switch (id) {
				// The sync dialog is offered only in the album and playlist modes; the dialog type
				// follows the mode.
				case R.id.infobar_right_extra_btn:
					gaHandler.sendGaEvent("v3_Sync");
					Mode mode = getGeneralParamMode();
					if (mode == Mode.OFFLINE_TRACK_ALBUM || mode == Mode.OFFLINE_TRACK_PLAYLIST) {
						SyncDialogFragment.SyncType syncType = mode == Mode.OFFLINE_TRACK_ALBUM ? SyncDialogFragment.SyncType.ALBUM : SyncDialogFragment.SyncType.PLAYLIST;
						FragmentActivity activity = getActivity();
						SyncDialogFragment syncDialog = new SyncDialogFragment.Builder(activity)
							.setOnClickListener(syncClickListener)
							.setSyncType(syncType)
							.create();

						if (syncDialog != null) {
							syncDialog.show(activity);
						}
					}
					break;

				case R.id.toolbar_left_text_btn:
				case R.id.toolbar_left_image_btn:
					requestSelectAll();
					break;

				// The same button enters edit mode from DISPLAY; from edit mode it requests the
				// switch, which commits changes, and then display mode.
				case R.id.toolbar_right_text_btn:
				case R.id.toolbar_right_image_btn:
					if (getViewMode() == ViewMode.DISPLAY) {
						requestEditMode();
					} else {
						requestSwitchMode();
						requestDisplayMode();
					}
					break;
				case R.id.toolbar_right_extra_image_btn:
					gaHandler.sendGaEvent("v3_SelectDownloadingStatus");
					GeneralFragment.Parameter parameter = new GeneralFragment.Parameter(GeneralFragment.Mode.OFFLINE_DOWNLOAD_PROGRESS_ALL);
					GeneralFragment.startFragment(getActivity(), parameter, "v3_My_Offline_Download");
					break;
				// In edit mode a row tap toggles selection. In display mode a dimmed track offers
				// deletion. A DOWNLOADED track whose cache file is missing is marked deleted,
				// dimmed and redrawn instead of played. Tracks with any other status do nothing.
				default:
					boolean isSelectMode = ViewMode.EDIT == getViewMode();
					if (isSelectMode) {
						requestSelectItem(position, track);
					} else {
						if (track != null) {
							if (track.dimmed) {
								showDeleteConfirm(track);
								return;
							}
							if (track.getDownloadStatus() == OfflineDownloadManager.DownloadStatus.DOWNLOADED) {
								if (!CacheHelper.hasCache(1, track.id)) {
									CacheHelper.setCacheToDeleted(track, null, null);
									track.dimmed = true;
									notifyAdapterDataSetChanged();
									return;
								}
								if (track != null && !track.isDownloaded()) {
									return;
								}
								gaHandler.sendGaEvent("v3_SelectSong");
								requestPlay(false, true, true, track, null, null);
							}
						}
						return;
					}
			}
		}

		// Confirming writes the current list back through updateTrackList, with this one track as
		// the changed entry.
		private void showDeleteConfirm(final Track track) {
			AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(getActivity())
					.setType(6)
					.setMessage(R.string.alert_message_cache_fail_nofile_delete)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							List<Track> tracks = trackDataHolder.getDataList();
							List<Track> deletedTracks = Arrays.asList(track);
							updateTrackList(tracks, deletedTracks);
						}
					})
					.create();
			if (dialog != null) {
				dialog.show(getActivity());
			}
		}

		@Override
		protected Track getTrack(int id, Track track) {
			return track;
		}

		@Override
		protected Album getAlbum(int id, Track track) {
			return track == null ? null : track.album;
		}

		@Override
		protected List<Artist> getArtistList(int id, Track track) {
			return track == null ? null : track.artistList;
		}

		@Override
		protected Image getImage(int id, Track track) {
			Album album = getAlbum(id, track);
			return album == null ? null : album.image;
		}

		// Ignores the clicked track and returns the screen's playlist, which is null when the
		// result holds none.
		@Override
		protected Playlist getPlaylist(int id, Track track) {
			OfflineEnd result = ModelHelper.getResult(mDataHolder);
			return result == null ? null : result.playlist;
		}

		@Override
		protected MenuDialogFragment.OnEventListener getOnEventListener() {
			return menuEventListener;
		}

		@Override
		public AbstractAdapterItem<Track> getAdapterItem() {
			return trackAdapterItem;
		}

		// The download manager is told editing has begun before the mode changes. The toolbar
		// update registers the selection observer, and then the list becomes selectable.
		@Override
		protected void onEditMode() {
			gaHandler.sendGaEvent("v3_Edit");
			OfflineDownloadManager.getInstance().setOfflineQueueEditStatus(true);
			setViewMode(ViewMode.EDIT);
			deletedTracks.clear();
			onToolbarUpdate(generalToolbar, ViewMode.EDIT);
			requestSelectableLayerMode();
		}

		@Override
		protected void onDisplayMode() {
			setViewMode(ViewMode.DISPLAY);
			OfflineDownloadManager.getInstance().setOfflineQueueEditStatus(false);
			onToolbarUpdate(generalToolbar, ViewMode.DISPLAY);
			requestNonSelectableLayerMode();
		}

		@Override
		protected void onSwitchMode(ViewMode currentViewMode) {
			gaHandler.sendGaEditEvent("v3_Done");
			AbstractAdapterItem adapterItem = getAdapterItem();
			boolean modified = adapterItem.isModified();
			if (currentViewMode == ViewMode.EDIT && modified) {
				List<Track> tracks = adapterItem.getItemList();
				updateTrackList(tracks, deletedTracks);
			} else {
				ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
			}
			notifyInfoBarDataSetChanged();
		}

		@Override
		protected void onCancelMode() {
			deletedTracks.clear();
		}

		@Override
		protected void onDelete() {
			gaHandler.sendGaEditEvent("v3_Delete");
			final ObservableList<SelectableItem> selectableContainer = getSelectableItemContainer();
			List<SelectableItem> selectableList = selectableContainer.getList();
			final AbstractAdapterItem adapterItem = getAdapterItem();

			boolean cannotDelete = (selectableList == null || selectableList.size() == 0 || adapterItem == null);

			if (!cannotDelete) {
				if (selectableList.size() >= adapterItem.getItemList().size()) {
					AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(getActivity())
							.setType(0)
							.setTitle(R.string.alert_title_remove_all_playlist)
							.setMessage(R.string.alert_message_remove_all_track)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.delete_all, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									List items = adapterItem.getItemList();
									List deleted = selectedTracks(selectableContainer);
									updateTrackList(items, deleted);
									ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
								}
							})
							.create();
					if (dialog != null) {
						dialog.show(getActivity());
					}
				} else {
					adapterItem.removeSelectableItems(selectableList);
					List<Track> items = selectedTracks(selectableContainer);
					deletedTracks.addAll(items);
					ModelHelper.clearSelectableItemContainer(selectableContainer);

					notifyAdapterDataSetChanged();
				}
			}
		}

		// Keeps only entries that are Tracks, in container order.
		private List<Track> selectedTracks(ObservableList<SelectableItem> list) {
			List<Track> items = new ArrayList<>();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				SelectableItem selectableItem = list.getList().get(i);
				if (selectableItem instanceof Track) {
					items.add((Track)selectableItem);
				}
			}
			return items;
		}
	};

	@Override
	protected BasicClickEventController<?> getDefaultClickEventController() {
		return clickEventController;
	}

	@Override
	public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
		super.onViewCreated(context, view, savedInstanceState);
		clickEventController.prepareSelectableItemContainerAccessible(this);
		clickEventController.preparePlayAllEvent(R.id.infobar_right_btn, true, gaHandler.createGaEvent("v3_Shuffle"));
		clickEventController.prepareSelectAllGaEvent(gaHandler.createGaEditEvent("v3_SelectAll"));
		clickEventController.prepareSelectItemEvent(R.id.check_btn);
		clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, gaHandler.createGaEvent("v3_SongMenu"));
		clickEventController.prepareDeleteEvent(R.id.delete_btn);
		clickEventController.prepareListMetadataAccessible(getListMetadataAccessible());

		Mode mode = getGeneralParamMode();
		switch (mode) {
			case OFFLINE_TRACK_SORT_BY_ALBUM:
			case OFFLINE_TRACK_SORT_BY_ARTIST:
				if (infoBarLayout != null) {
					if (infoBarLayout.mRightExtraBtn != null) {
						infoBarLayout.mRightExtraBtn.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}
		rightExtraButton = view.findViewById(R.id.infobar_right_extra_btn);
	}

	@Override
	public void onRestoreParam(@NonNull Bundle outState) {
		super.onRestoreParam(outState);
		String category = outState.getString("gaScreenName");
		gaHandler.setFragment(mFragment);
		gaHandler.setCategory(category);
	}

	/**
	 * Each constructor sets just one of album, playlist or artist. Action 0 (load) re-applies
	 * earlier selections, 1 (update) returns to display mode, and 2 (download) starts the download
	 * queue and keeps the screen open on failure.
	 */
	class TrackResultListener extends SimpleOnResultListener {
		private Album album;
		private int action;
		private Playlist playlist;
		private Artist artist;

		TrackResultListener(Album album, int action) {
			this.album = album;
			this.action = action;
		}

		TrackResultListener(Playlist playlist, int action) {
			this.playlist = playlist;
			this.action = action;
		}

		TrackResultListener(Artist artist, int action) {
			this.artist = artist;
			this.action = action;
		}

		@Override
		public void onResult(DataParam param, Object result) {
			super.onResult(param, result);

			List<Track> tracks = null;
			if (album != null) {
				OfflineEndResponse response = new OfflineEndResponse();
				tracks = (List<Track>) result;
				response.result = new OfflineEnd(tracks, album);
				mDataHolder.set(response);
			} else if (playlist != null) {
				OfflineEndResponse response = new OfflineEndResponse();
				tracks = (List<Track>) result;
				response.result = new OfflineEnd(tracks, playlist);
				mDataHolder.set(response);
			} else if (artist != null) {
				OfflineEndResponse response = new OfflineEndResponse();
				tracks = (List<Track>) result;
				response.result = new OfflineEnd(tracks, artist);
				mDataHolder.set(response);
			}

			// Selections are restored before the redraw so the checks show in the same pass.
			if (action == 0) {
				applySelection(tracks);
			} else if (action == 1) {
				clickEventController.requestDisplayMode();
			}

			// An empty or missing list closes the screen through showEmptyView, and with action 2
			// it also skips starting the download.
			if (tracks == null || tracks.isEmpty()) {
				showEmptyView();
				notifyAdapterDataSetChanged();
				return;
			}
			setEmptyView(null);
			notifyToolbarDataSetChanged();
			notifyInfoBarDataSetChanged();
			notifyAdapterDataSetChanged();
			updateRightTextEnable(generalToolbar);
			if (action == 2) {
				OfflineDownloadHelper.startDownload();
			}
		}

		@Override
		public void onFail(DataParam param, Exception e) {
			super.onFail(param, e);
			SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), ExceptionHelper.getMessage(e));
			if (action != 2) {
				showEmptyView();
			}
		}

		/**
		 * A reload yields new Track objects, so earlier selections are matched by user cache
		 * primary key, marked on the new objects, and the container is refilled with them. Every
		 * entry in the container is cast to Track. Example: with keys 5 and 9 selected and only 9
		 * reloaded, the container ends up holding the new track 9 alone.
		 */
		private void applySelection(List<Track> tracks) {
			if (tracks == null || tracks.isEmpty()) {
				return;
			}
			ObservableList<SelectableItem> container = getSelectableItemContainer();
			if (container == null || container.isEmpty()) {
				return;
			}

			List<Track> selectableList = new ArrayList<>();
			for (SelectableItem selectable : container.getList()) {
				Track selectableTrack = (Track) selectable;
				int key = selectableTrack.getUserCachePrimaryKey();
				for (Track track : tracks) {
					if (key == track.getUserCachePrimaryKey()) {
						track.setSelect(true);
						selectableList.add(track);
						break;
					}
				}
			}

			container.clear();
			for (Track track : selectableList) {
				container.add((SelectableItem) track);
			}
			container.notifyDataSetChanged();
		}
	}
}
