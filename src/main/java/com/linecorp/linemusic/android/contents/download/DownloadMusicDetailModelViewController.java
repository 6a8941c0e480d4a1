/*
 * Shows the downloaded tracks of one album, playlist or artist, read from the offline cache, as a
 * list with a toolbar and an info bar, and lets the user edit that list. The request controller
 * builds a cache command from `parameter.mode` and prepares the loaded list. The edit mode removes
 * tracks locally into `removedTracks`, and a playlist can also be reordered by drag. Switching
 * back to display commits the edits through CacheHelper. Observers registered in `onStart` and
 * dropped in `onStop` keep the rows, the progress icon and the edit button in step with the
 * downloader and the player. `onRestoreParam` must run first, because almost every method reads
 * `parameter` or `screenName`.
 */
package com.linecorp.linemusic.android.contents.download;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.DownloadMusicRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.SyncDialogFragment;
import com.linecorp.linemusic.android.contents.player.PlayerFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.OwnerType;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The List<Track> type argument is the shape of the data each request hands to the callbacks in
 * onCreateRequestController.
 */
public class DownloadMusicDetailModelViewController extends AbstractModelViewController<List<Track>> {
	/**
	 * Restored in onRestoreParam; its mode picks the cache command, list metadata, info bar type
	 * and click behaviour, and its extra is cast to Album, Playlist or Artist to match that mode.
	 */
	private DownloadMusicDetailFragment.Parameter parameter;
	private AnalysisManager.ScreenName screenName;
	private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();
	/**
	 * Collects the tracks, and any separators paired with them, removed during one edit session.
	 * It is emptied on entering EDIT, on a failed commit, or on cancel when no commit is pending.
	 * The commit hands it to CacheHelper after passing it through ModelHelper.extractSeparator.
	 */
	private final List<Track> removedTracks = new ArrayList<>();
	private GeneralToolbarLayout toolbarLayout;
	/**
	 * Mirrors whether the downloader status is START. It starts true, so the edit button stays
	 * disabled until the first call to updateDownloaderStatus.
	 */
	private boolean downloading = true;
	/**
	 * Set by canInterceptSwitchViewMode when a modified edit list must be committed. While it is
	 * true, onCancel leaves the edit list and removedTracks alone so the commit still sees them.
	 * Both result callbacks of the commit clear it again.
	 */
	@Deprecated
	private boolean discardPending = false;

	private InfoBarLayout infoBarLayout;
	private TrackAdapterItem<Track> trackAdapterItem;
	/**
	 * The number of real tracks shown as the info bar title. handleAtSuccess sets it from the
	 * loaded list, and onMergeList sets it from the edit list minus separators.
	 */
	private volatile int displayCount = 0;
	/**
	 * Leaves this screen by popping the main stack, and does nothing once the controller has no
	 * activity.
	 */
	private final Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			FragmentActivity activity = getActivity();

			if (null == activity) {
				return;
			}

			AppHelper.popMainStack((Stackable.StackableAccessible) activity, false);
		}
	};

	/**
	 * Returning false in DISPLAY lets the default back handling run. In EDIT it cancels the
	 * selection, goes back to DISPLAY and consumes the key.
	 */
	private final BackKeyListener backKeyListener = new BackKeyListener() {

		@Override
		public boolean OnBackKeyEvent() {
			if (ViewMode.DISPLAY == getViewMode()) {
				return false;
			}

			// cancel, release selected items
			clickController.requestCancel();
			performSwitchViewMode(ViewMode.DISPLAY);

			return true;
		}
	};
	private View rightExtraButton;

	@Override
	public void onRestoreParam(@NonNull Bundle bundle) {
		super.onRestoreParam(bundle);
		parameter = (DownloadMusicDetailFragment.Parameter) bundle.getSerializable("pramParam");
		screenName = (AnalysisManager.ScreenName) bundle.getSerializable("screenName");
		analysisHelper.setCategory(screenName);
	}

	@Override
	@Nullable
	public ListMetadata onCreateListMetadata() {
		switch (parameter.mode) {
			case OFFLINE_TRACK_ALBUM:
				Album album = (Album) parameter.extra;
				return new ListMetadataImpl("offlineAlbum", album.id);
			case OFFLINE_TRACK_PLAYLIST:
				Playlist playlist = (Playlist) parameter.extra;
				return new ListMetadataImpl("offlinePlaylist", playlist.entityId);
			case OFFLINE_TRACK_ARTIST:
				Artist artist = (Artist) parameter.extra;
				return new ListMetadataImpl("offlineArtist", artist.id);
			default:
				return null;
		}
	}

	@Override
	@Nullable
	public RequestController<List<Track>> onCreateRequestController(@NonNull DataHolder<List<Track>> dataHolder) {
		return new DownloadMusicRequestController<List<Track>>(dataHolder) {
			@Override
			@NonNull
			public CacheCommand getCacheCommand(boolean firstPage) {
				// firstPage is ignored, so every load fetches the whole set for the extra with
				// state flags 0. A mode outside the three offline modes throws
				// IllegalArgumentException, so a screen can only be opened for an album, playlist
				// or artist.
				CacheCommand command;
				CacheCommand.Builder cacheCommandBuilder;
				switch (parameter.mode) {
					case OFFLINE_TRACK_ARTIST:
						Artist artist = (Artist) parameter.extra;
						cacheCommandBuilder = new CacheCommand.Builder(26)
								.setStateFlags(0)
								.setArtist(artist);
						command = cacheCommandBuilder.build();
						break;
					case OFFLINE_TRACK_ALBUM:
						Album album = (Album) parameter.extra;
						cacheCommandBuilder = new CacheCommand.Builder(25)
								.setStateFlags(0)
								.setAlbum(album);
						command = cacheCommandBuilder.build();
						break;
					case OFFLINE_TRACK_PLAYLIST:
						Playlist playlist = (Playlist) parameter.extra;
						cacheCommandBuilder = new CacheCommand.Builder(27)
								.setStateFlags(0)
								.setPlaylist(playlist);
						command = cacheCommandBuilder.build();
						break;
					default:
						throw new IllegalArgumentException();
				}

				return command;
			}

			@Override
			@Nullable
			public RequestCallback<List<Track>> instantiateRequestCallback(@NonNull DataHolder<List<Track>> dataHolder) {
				return new DefaultRequestCallback() {

					@Override
					public void dispatchAtSuccess(boolean entireLoad, @Nullable List<Track> data) {
						handleAtSuccess(entireLoad, data);
					}

					// Runs after the base success handling has taken the list. The count is taken
					// first, so it reflects the list as loaded and not as regrouped. In artist
					// mode the content is replaced inside the same list object, so whatever
					// already holds that list sees the regrouped items. The other modes tag every
					// track with a view type: one value for a playlist, another for an album.
					public void handleAtSuccess(boolean entireLoad, @Nullable List<Track> data) {
						super.dispatchAtSuccess(entireLoad, data);
						displayCount = (null == data || data.size() <= 0) ? 0 : data.size();

						if (DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_ARTIST == parameter.mode) {
							List<Track> albumIndexItemList = ModelHelper.generateAlbumIndexOfTrackItemList(data, 7, 13);
							if (null != albumIndexItemList) {
								data.clear();
								data.addAll(albumIndexItemList);
							}
						} else {
							ModelHelper.setViewType(data, (DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_PLAYLIST == parameter.mode) ? 6 : 7);
						}
					}

					@Override
					public void dispatchOnSuccess(boolean entireLoad, @Nullable List<Track> data) {
						handleOnSuccess(entireLoad, data);
					}

					// The list may have become empty or non-empty, so the edit button is
					// re-evaluated after the data is delivered.
					public void handleOnSuccess(boolean entireLoad, @Nullable List<Track> data) {
						super.dispatchOnSuccess(entireLoad, data);
						updateEditButton(toolbarLayout);
					}

					@Override
					public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
						// A failed cache load is shown to the user as a toast, after the base
						// failure handling.
						super.dispatchOnFail(entireLoad, e);
						ToastHelper.show(e);
					}
				};
			}

			@Override
			@Nullable
			public DataProvider.OnCancelListener getOnCancelListener() {
				return null;
			}

			@Override
			@Nullable
			public Fragment getFragment() {
				return mFragment;
			}
		};
	}

	@Override
	@NonNull
	public View onCreateContentView(LayoutInflater inflater, @Nullable View view, @Nullable ViewGroup root, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v3_layerview_list_layout, root, false);
	}

	@Override
	@Nullable
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
		// Kept in a field because clickController.getAdapterItem returns it for removing items; it
		// is the only item type this adapter shows.
		trackAdapterItem = new TrackAdapterItem<>(mFragment, adapterDataHolder, clickController);
		return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{trackAdapterItem}, this);
	}

	@Override
	@Nullable
	public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
		return new LinearLayoutManager(context);
	}

	@Override
	public void onBindRecyclerView(@NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerViewAdapter recyclerViewAdapter, @NonNull RecyclerView.LayoutManager layoutManager) {
		super.onBindRecyclerView(view, recyclerView, recyclerViewAdapter, layoutManager);
		// Dragging is enabled only for playlists, since only the playlist commit sends the full
		// remaining list, and so its order, to CacheHelper.updatePlaylistTrack.
		recyclerViewAdapter.setDragEnabled(DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_PLAYLIST == parameter.mode);
	}

	@Nullable
    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View view, @Nullable List<Track> data) {
        switch (inflateType) {
			case TOOLBAR:
				// The toolbar starts in display form: the left counter text is hidden until EDIT,
				// the right text reads Edit, and select-all is bound to the left text button.
				if (null == toolbarLayout) {
					toolbarLayout = new GeneralToolbarLayout(mContext);
					toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_TITLEBTN_TEXT);
					toolbarLayout.applyOnClickListener(clickController);

					// use marquee for long sized utf8 text.
					ToolbarHelper.setSelected(toolbarLayout, Toolbar.Target.TITLE, true);

					ToolbarHelper.setCompoundDrawables(toolbarLayout, Toolbar.Target.LEFT_TEXT, new int[]{R.drawable.v3_selector_edit, 0, 0, 0});
					clickController.prepareSelectAllEvent(R.id.toolbar_left_text_btn, null);

					// default invisible for empty element
					ToolbarHelper.setVisiblity(toolbarLayout, Toolbar.Target.LEFT_TEXT, View.INVISIBLE);
					ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));
				}

				return toolbarLayout;
			case INFOBAR:
				// The info bar type is chosen once, on first inflation. A playlist whose entityId
				// equals "MIGRATION" gets shuffle only. Every other playlist, and through the
				// default label placed before the artist and album cases any other mode as well,
				// gets sync plus shuffle.
				if (null == infoBarLayout) {
					InfoBarLayout.InfoBarType type;

					switch (parameter.mode) {
						case OFFLINE_TRACK_PLAYLIST:
                            type = "MIGRATION".equals(((Playlist) parameter.extra).entityId) ?
                                    InfoBarLayout.InfoBarType.SHUFFLE : InfoBarLayout.InfoBarType.SYNC_SHUFFLE;
							break;
						default :
						case OFFLINE_TRACK_ARTIST:
						case OFFLINE_TRACK_ALBUM:
							type = InfoBarLayout.InfoBarType.SYNC_SHUFFLE;
							break;
					}

					infoBarLayout = new InfoBarLayout(mContext, type);
					infoBarLayout.applyOnClickListener(clickController);

					rightExtraButton = infoBarLayout.findViewById(R.id.infobar_right_extra_btn);

					// shuffle and refresh
					clickController.prepareShuffleEvent(R.id.infobar_right_btn, false, analysisHelper.createEvent("v3_Shuffle"));
				}

				// configure
				switch (parameter.mode) {
					case OFFLINE_TRACK_ARTIST:
						if (null != infoBarLayout) if (null != infoBarLayout.rightExtraButton) {
							// artist, refresh button not supported
							infoBarLayout.rightExtraButton.setVisibility(View.GONE);
						}
						break;
				}

				return infoBarLayout;
		}

		return null;
	}

	@NonNull
	@Override
	public View[] getLayers(@NonNull Context context) {
		// Only the info bar is returned as a layer; it is null if INFOBAR has not been inflated
		// yet.
		return new View[]{infoBarLayout};
	}

	@Override
	public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
		// Binds the list interactions: the selectable container, select-all, the track menu,
		// delete and separator rows. Opening the album from a thumbnail is also enabled, since the
		// controller starts in display mode.
		super.onBindBasicClickEventController(clickEventController);

		getScreenName();

		clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
		clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, analysisHelper.createEvent("v3_SongMenu"));
        clickEventController.prepareDeleteEvent(R.id.delete_btn);
        clickEventController.prepareSeparateItemEvent(R.id.separate_layout, null);

		setAlbumDetailEventEnabled(clickEventController, true);
	}

	/**
	 * A view id of -1 unbinds the album-detail event. EDIT uses this so that tapping a thumbnail
	 * selects the row instead of opening the album.
	 */
	private void setAlbumDetailEventEnabled(BasicClickEventController<?> clickEventController, boolean enabled) {
		if (null == clickEventController) {
			return;
		}

		if (enabled) {
			clickEventController.prepareAlbumDetailEvent(R.id.thumbnail);
		} else {
			clickEventController.prepareAlbumDetailEvent(-1);
		}
	}

	@Override
	public void onInterceptSwitchViewMode(ViewMode prevMode, ViewMode nextMode) {
		SimpleOnResultListener<List<Void>> onResultListener = new SimpleOnResultListener<List<Void>>() {
			@Override
			public void onResult(DataParam request, @Nullable List<Void> response) {
                super.onResult(request, response);
                discardPending = false;
				adapterDataHolder.performMergeList(ViewMode.EDIT, ViewMode.DISPLAY);
				notifyAdapterDataSetChanged();
				notifyInfoBarDataSetChanged();
				onViewModeChange(ViewMode.DISPLAY);
				requestApi(true);
			}

			@Override
			public void onFail(DataParam request, @NonNull Exception e) {
                super.onFail(request, e);
                discardPending = false;
                ToastHelper.show(e);
				adapterDataHolder.performInvalidateList(ViewMode.EDIT);
				removedTracks.clear();
				notifyAdapterDataSetChanged();
			}
		};

		// Artist and album commits only delete the removed tracks. A playlist commit sends both
		// the remaining list and the removed tracks, so a reorder is saved as well. Other modes
		// start no commit, and no result callback will run.
		switch (parameter.mode) {
            case OFFLINE_TRACK_ARTIST:
            case OFFLINE_TRACK_ALBUM:
                List<Track> trackList = ModelHelper.extractSeparator(removedTracks);
                CacheHelper.deleteTrack(trackList, mFragment, onResultListener);
                break;
			case OFFLINE_TRACK_PLAYLIST:
				Playlist playlist = (Playlist) parameter.extra;
				CacheHelper.updatePlaylistTrack(playlist,
                        adapterDataHolder.getList(),
                        ModelHelper.extractSeparator(removedTracks),
                        mFragment,
                        onResultListener);
				break;
        }
	}

	@Override
	public boolean canInterceptSwitchViewMode(ViewMode prevMode, ViewMode nextMode) {
        discardPending = false;

		if (ViewMode.EDIT == prevMode && ViewMode.DISPLAY == nextMode) {
			// edit button at the top of interface
			analysisHelper.sendEditEvent("v3_Done");
            if (!adapterDataHolder.isModified()) {
                // no action for view mode changer
                return false;
            }

            discardPending = true;
            return true;

		}

		return false;
	}

	@Override
	public void onViewModeChange(ViewMode mode) {
		super.onViewModeChange(mode);
		CacheServiceUIManager.getInstance().interceptDownloaderStatus(ViewMode.EDIT == mode);

		switch (mode) {
			case EDIT:
				analysisHelper.dispatchChangedScreenName(mFragment, new AnalysisManager.ScreenName(screenName.name + "_Edit"));

				// edit button at the top of interface
				analysisHelper.sendEvent("v3_Edit");

				setAlbumDetailEventEnabled(clickController, false);
				removedTracks.clear();
				break;
			case DISPLAY:
				analysisHelper.dispatchChangedScreenName(mFragment, screenName);

				setAlbumDetailEventEnabled(clickController, true);

				if (isEmptyAdapter()) {
					showEmptyView();
				} else {
					setEmptyView(null);
				}
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// downloader observer registration.
		CacheServiceUIManager.getInstance().register(downloaderObserver);

		// player status observer registration.
		FragmentActivity activity = getActivity();
		if (activity instanceof MainFragmentActivity) {
			MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) activity;

			// player status listener
			mainFragmentActivity.setOnPlayerStatusChangeListener(playerStatusListener);
			mainFragmentActivity.register(playbackUpdateListener);
		}

		onToolbarUpdate(toolbarLayout, getViewMode());
	}

	@Override
	public boolean shouldRequestApiOnStart() {
		return ViewMode.EDIT != getViewMode();
	}

	@Override
	public void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode) {
		super.onToolbarUpdate(toolbar, viewMode);

		if (viewMode == ViewMode.DISPLAY) {
			toolbar.setType(Toolbar.Type.IMAGE_TITLE_TITLEBTN_TEXT);
			toolbar.applyOnClickListener(clickController);

			// use marquee for long sized utf8 text.
			ToolbarHelper.setSelected(toolbar, Toolbar.Target.TITLE, true);

			ToolbarHelper.setCompoundDrawables(toolbar, Toolbar.Target.LEFT_TEXT, new int[]{R.drawable.v3_selector_edit, 0, 0, 0});
			ToolbarHelper.setLeftBackButtonToolbar(toolbar, clickController);
			ToolbarHelper.setText(toolbar, Toolbar.Target.TITLE, getTitle(TitleType.TOOLBAR));
			ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));
			ToolbarHelper.setEnable(toolbar, Toolbar.Target.RIGHT_TEXT, false);
			clickController.prepareSelectAllEvent(-1, null);
			updateDownloaderStatus(toolbar, CacheServiceUIManager.getInstance().getLatestDownloaderStatus());
		} else {
			toolbar.setType(Toolbar.Type.TEXT_TITLE_IMAGE_TEXT);
			toolbar.applyOnClickListener(clickController);

			// use marquee for long sized utf8 text.
			ToolbarHelper.setSelected(toolbar, Toolbar.Target.TITLE, true);

			ToolbarHelper.setCompoundDrawables(toolbar, Toolbar.Target.LEFT_TEXT, new int[]{R.drawable.v3_selector_edit, 0, 0, 0});
			clickController.prepareSelectAllEvent(R.id.toolbar_left_text_btn, null);

			ToolbarHelper.setText(toolbar, Toolbar.Target.TITLE, null);
			ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.button_done));

			// default visible when edit mode.
			ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.LEFT_TEXT, View.VISIBLE);
			ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.RIGHT_EXTRA_BUTTON, View.INVISIBLE);

			ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
			if (null != selectableItemContainer) {
				// select count observer
				selectableItemContainer.registerObserver(selectionObserver);
				selectableItemContainer.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Ignored in DISPLAY. The left text shows "selected/total" and is marked selected once
	 * everything is selected; delete is enabled for any non-zero selection. For example, 3 of 12
	 * selected shows "3/12", not selected, with delete enabled; 12 of 12 marks it selected; 0
	 * disables delete.
	 */
	private ObservableList.Observer selectionObserver = new ObservableList.Observer() {

		@Override
		public void onDataChanged(Event event, int selectedSize, int totalSize) {
			if (getViewMode() == ViewMode.DISPLAY) {
				return;
			}

			ToolbarHelper.setSelected(toolbarLayout, Toolbar.Target.LEFT_TEXT, (selectedSize >= totalSize));
			ToolbarHelper.setText(toolbarLayout, Toolbar.Target.LEFT_TEXT, selectedSize + "/" + totalSize);

			if (null != mDeleteModeBottombarLayout) {
				mDeleteModeBottombarLayout.delete.setEnabled(selectedSize > 0);
			}
		}
	};


	/**
	 * Receives downloader events while the screen is started and mirrors them into the rows and
	 * the toolbar.
	 */
	private final CacheServiceUIManager.Observer downloaderObserver = new CacheServiceUIManager.Observer() {
		@Override
		public void onProgressTrack(int state, String identifier, int progress, int max) {
		}

		@Override
		public void onDownloader(int command) {
			// The downloader command is passed on as the state that chooses the title button icon.
			updateDownloaderStatus(toolbarLayout, command);
		}

		@Override
		public void onErrorTrack(int state, String identifier, String cacheFileFullPath, Exception exception) {
            if (CacheState.isBlockedState(state) || CacheState.isPreparedState(state)){
                setTrackDownloadStatus(state, identifier);

                // update downloading, queued list.
                notifyAdapterDataSetChanged();
                notifyInfoBarDataSetChanged();
            } else if (CacheState.isDeletedState(state)) {
                // remove deleted item
                List<Track> currentList = adapterDataHolder.getList();
                if (null != currentList && !currentList.isEmpty()) {
                    Iterator<Track> iterator = currentList.iterator();
                    while (iterator.hasNext()) {
                        Track track = iterator.next();
                        if (identifier.equals(track.id)) {
                            if (CacheHelper.hasFallbackCache(identifier, exception)) {
                                // reset track item
                                setTrackDownloadStatus(1, identifier);
                            } else {
                                iterator.remove();
                            }
                        }
                    }
                }
                // update remained list
                notifyAdapterDataSetChanged();
                notifyInfoBarDataSetChanged();
            }
		}

		// Updates every track with a matching id, so duplicate entries of one track change
		// together; an empty or missing list is skipped.
		private void setTrackDownloadStatus(int state, String identifier) {

			List<Track> currentList = mDataHolder.get();
            if (null == currentList || currentList.isEmpty()) {
                return;
            }

			for (Track track : currentList) {
				if (identifier.equals(track.id)) {
                    track.setDownloadStatus(CacheServiceUIManager.DownloadStatus.convertToDownloadStatus(state));
                }
			}
		}

		@Override
		public void onDownloadTrack(int state, String identifier) {
			setTrackDownloadStatus(state, identifier);

			if (CacheState.isDownloadingState(state) ||
					CacheState.isNormalState(state) ||
                    CacheState.isPreparedState(state)) {
				// update list.
				notifyAdapterDataSetChanged();
			}
		}
	};

	/**
	 * Whether the animation runs is decided by the manager's current downloader status, not by the
	 * state argument. The state only picks the idle icon: hidden when the downloader is empty or
	 * in EDIT, an error icon on an exception, a save icon otherwise. It ends in updateEditButton,
	 * so the edit button follows the new downloading flag.
	 */
	private void updateDownloaderStatus(Toolbar toolbar, int state) {
		if (null == toolbar) {
			return;
		}

		boolean isDownloading = CacheServiceUIManager.DownloaderStatus.START == CacheServiceUIManager.getInstance().getDownloaderStatus();
		if (isDownloading) {
			downloading = true;
			setProgressAnimation(toolbar, true);
		} else {
			// stop progress animation
			downloading = false;
			setProgressAnimation(toolbar, false);

			if (CacheState.isDownloaderEmpty(state) || ViewMode.EDIT == getViewMode()) {
				ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.TITLE_BUTTON, View.INVISIBLE);
			} else if (CacheState.isDownloaderException(state)) {
				ToolbarHelper.setImageResource(toolbar, Toolbar.Target.TITLE_BUTTON, R.drawable.tool_ic_error, clickController);
				ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.TITLE_BUTTON, View.VISIBLE);
			} else {
				ToolbarHelper.setImageResource(toolbar, Toolbar.Target.TITLE_BUTTON, R.drawable.tool_ic_save, clickController);
				ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.TITLE_BUTTON, View.VISIBLE);
			}
		}

		updateEditButton(toolbar);
	}

	/**
	 * A tag on the title button records whether the animation was started, so repeated updates do
	 * not restart or re-stop it. For example, two START updates in a row: the second finds the tag
	 * TRUE and returns. With no Boolean tag yet, both branches proceed. Stopping only touches the
	 * drawable if it really is an AnimationDrawable.
	 */
	private void setProgressAnimation(Toolbar toolbar, boolean show) {
		if (null == toolbar) {
			return;
		}

		if (show) {
			// duplicated animation inspector
			final Object tag = ToolbarHelper.getTag(toolbar, Toolbar.Target.TITLE_BUTTON, R.id.tag_start_animation);
			if (tag instanceof Boolean) {
				if (tag == Boolean.TRUE) {
					// already started, skip
					return;
				}
			}

			ToolbarHelper.setTag(toolbar, Toolbar.Target.TITLE_BUTTON, R.id.tag_start_animation, true);

			ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.TITLE_BUTTON, View.VISIBLE);
			ToolbarHelper.setImageResource(toolbar, Toolbar.Target.TITLE_BUTTON, R.drawable.v3_offline_progress_animation_images, clickController);

			ImageView imageView = (ImageView) toolbar.getView(Toolbar.Target.TITLE_BUTTON);

			AnimationDrawable animationDrawable = (AnimationDrawable) (imageView != null ? imageView.getDrawable() : null);

			if (null != animationDrawable) {
				animationDrawable.start();
			}
		} else {
			// duplicated animation inspector
			final Object tag = ToolbarHelper.getTag(toolbar, Toolbar.Target.TITLE_BUTTON, R.id.tag_start_animation);
			if (tag instanceof Boolean) {
				if (tag == Boolean.FALSE) {
					// already stopped, skip
					return;
				}
			}

			ToolbarHelper.setTag(toolbar, Toolbar.Target.TITLE_BUTTON, R.id.tag_start_animation, false);
			ImageView imageView = (ImageView) toolbar.getView(Toolbar.Target.TITLE_BUTTON);

			AnimationDrawable animationDrawable = null;
			Drawable drawable = imageView != null ? imageView.getDrawable() : null;
			if (drawable instanceof AnimationDrawable) {
				animationDrawable = (AnimationDrawable) drawable;
			}

			if (null != animationDrawable) {
				animationDrawable.stop();
				ToolbarHelper.clearAnimation(toolbar, Toolbar.Target.TITLE_BUTTON);
			}
		}
	}

	/**
	 * Disabled while downloading; otherwise enabled only when the adapter has items.
	 */
	private void updateEditButton(Toolbar toolbar) {
		if (null == toolbar) {
			return;
		}

		if (downloading) {
			ToolbarHelper.setEnable(toolbar, Toolbar.Target.RIGHT_TEXT, false);
		} else {
			ToolbarHelper.setEnable(toolbar, Toolbar.Target.RIGHT_TEXT, !isEmptyAdapter());
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// downloader observer unregistration.
		CacheServiceUIManager.getInstance().unregister(downloaderObserver);

		// stop progress animation
		if (null != toolbarLayout) {
			setProgressAnimation(toolbarLayout, false);
		}

		// player status observer unregistration.
		FragmentActivity activity = getActivity();
		if (activity instanceof MainFragmentActivity) {
			MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) activity;

			// player status listener
			mainFragmentActivity.setOnPlayerStatusChangeListener(null);
			mainFragmentActivity.unregister(playbackUpdateListener);
		}
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return clickController;
	}

	@Override
	public boolean isSupportGnbTabRestore() {
		// Restoring a tab is allowed only in DISPLAY, so an edit session is not left behind.
		return ViewMode.DISPLAY == getViewMode();
	}

	@Override
	@Nullable
	public BackKeyListener getBackKeyListener() {
		return backKeyListener;
	}

	@Override
	public boolean isSupportBackKey() {
		return true;
	}

	@Override
	public void showEmptyView() {
		MainThreadExecutor.removeRunnableOnHandler(finishRunnable);

		// nothing left to show, leave this screen.
		MainThreadExecutor.dispatchRunnableOnHandler(finishRunnable, new FragmentResponsable(mFragment));
	}

	@Override
	protected String getTitle(@NonNull TitleType titleType) {
		switch (titleType) {
			case INFOBAR:
				if (displayCount > 0) {
					return ResourceHelper.getFormattedTrackCount(displayCount);
				}
				break;
			case TOOLBAR:
				if (getViewMode() == ViewMode.DISPLAY) {
					Object object = parameter.extra;

					if (object instanceof Album) {
						return ((Album) object).title;
					} else if (object instanceof Playlist) {
						return ((Playlist) object).getTitle();
					} else if (object instanceof Artist) {
						return ((Artist) object).name;
					}
				}

				break;
		}

		return null;
	}

	/**
	 * The display list is the controller's loaded data. Edit mode works on a separate edit list
	 * with separators, which onMergeList writes back after a successful commit.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<Track> adapterDataHolder = new SimpleAdapterDataHolder<Track>() {
		@Nullable
		@Override
		public List<Track> getDisplayList() {
			return mDataHolder.get();
		}

		@Override
		public boolean hasSeparatorForEdit() {
			// supported separator item on the edit mode
			return true;
		}

		@Override
		public void onMergeList(ViewMode prevMode, ViewMode nextMode) {
			super.onMergeList(prevMode, nextMode);
			if (null == mDataHolder.get()) {
				// skip
				return;
			}

			List<Track> editList = getEditList();

			// force update the adapter list.
			if (DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_ARTIST == parameter.mode) {
				List<Track> albumIndexItemList = ModelHelper.generateAlbumIndexOfTrackItemList(editList, 7, 13);
				mDataHolder.set(albumIndexItemList);
			} else {
				mDataHolder.set(null == editList ? null : new ArrayList<>(editList));
			}

			int separatorCount = ModelHelper.getSeparatorCount(editList);
			displayCount = (null == editList || editList.size() <= 0) ? 0 : editList.size() - separatorCount;
		}
	};

	/**
	 * An offline change made from the track menu reloads the list, with true to force the refresh.
	 */
	private final MenuDialogFragment.OnEventListener menuEventListener = new MenuDialogFragment.OnEventListener() {
		@Override
		public void onEvent(EventType eventType) {
			switch (eventType) {
				case OFFLINE_EVENT:
					// true to ensure refresh.
					requestApi(true);
					break;
			}
		}
	};

	/**
	 * Resolves the model objects behind each row click and handles every click the framework does
	 * not handle itself.
	 */
	private final BasicClickEventController.SimpleBasicClickEventController<Track> clickController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {

		@Override
		public Track getTrack(int viewId, Track item) {
			return item;
		}

		@Override
		public Album getAlbum(int viewId, Track item) {
			if (null == item) {
				return null;
			}

			return item.album;
		}

		@Nullable
		@Override
		public Image getImage(int viewId, Track item) {
			// The image comes from the track's album, so a track without an album has no image.
			Album albumOf = getAlbum(viewId, item);
			return null == albumOf ? null : albumOf.image;
		}

		@Nullable
		@Override
		public List<Artist> getArtistList(int viewId, Track item) {
			if (null == item) {
				return null;
			}
			return item.artistList;
		}

		@Nullable
		@Override
		public Playlist getPlaylist(int viewId, Track item) {
			// Only playlist mode exposes its playlist to the click framework; every other mode
			// returns null.
			Playlist playlist = null;

			switch (parameter.mode) {
				case OFFLINE_TRACK_PLAYLIST:
					playlist = (Playlist) parameter.extra;
					break;
			}

			return playlist;
		}

		@Override
		public void onOtherwiseClick(View view, int viewId, int position, Track item, boolean isAbuse) {
			super.onOtherwiseClick(view, viewId, position, item, isAbuse);

			switch (viewId) {
				// Only album and playlist modes open the sync dialog; its buttons are handled by
				// syncClickListener.
				case R.id.infobar_right_extra_btn:
					if (isAbuse) {
						return;
					}

					analysisHelper.sendEvent("v3_Sync");

					switch (parameter.mode) {
						case OFFLINE_TRACK_ALBUM:
						case OFFLINE_TRACK_PLAYLIST: {
							SyncDialogFragment.SyncType syncType = DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_ALBUM == parameter.mode
									? SyncDialogFragment.SyncType.ALBUM : SyncDialogFragment.SyncType.PLAYLIST;
							FragmentActivity activity = DownloadMusicDetailModelViewController.this.getActivity();
							new SyncDialogFragment.Builder(activity)
									.setOnClickListener(syncClickListener)
									.setSyncType(syncType)
									.create()
									.show(activity);
							return;
						}
						default:
							return;
					}
				case R.id.toolbar_left_image_btn:
				case R.id.toolbar_left_text_btn:
					requestSelectAll();
					break;
				case R.id.toolbar_right_image_btn:
				// Toggles between DISPLAY and EDIT; leaving EDIT may go through the commit path of
				// canInterceptSwitchViewMode.
				case R.id.toolbar_right_text_btn:
					if (isAbuse) {
						return;
					}

					// toggle between display and edit mode
					if (ViewMode.DISPLAY == getViewMode()) {
						performSwitchViewMode(ViewMode.EDIT);
					} else {
						performSwitchViewMode(ViewMode.DISPLAY);
					}

					updateEditButton(toolbarLayout);
					break;
				// The title button shows the download progress icon and opens the downloader
				// screen.
				case R.id.toolbar_title_btn:
					if (isAbuse) {
						return;
					}

					analysisHelper.sendEvent("v3_SelectDownloadingStatus");
					DownloaderFragment.startFragment(DownloadMusicDetailModelViewController.this.getActivity(), new AnalysisManager.ScreenName("v3_My_Downloaded_Download"));
					break;
				default:
					// In edit mode a tap only toggles selection and ignores isAbuse. A null item selects nothing.
					if (ViewMode.EDIT == getViewMode()) {
						// select the clicked track
						if (null != item) selectTrack(item.id);
						break;
					}

					if (isAbuse) {
						return;
					}

					if (null == item) {
						break;
					}

					// In display mode a deleted track is handed to CacheHelper, and a track that
					// is neither deleted nor downloaded does nothing.
					if (item.isDeleted()) {
						CacheHelper.handleDeletedTrack(mFragment, DownloadMusicDetailModelViewController.this, item, position, this);
						break;
					}

					if (item.isDownloaded()) {
						// If neither of the two cache lookups finds the track's file, it is marked
						// deleted and redrawn instead of being played.
						if (!CacheHelper.hasCache(1, item.id) && !CacheHelper.hasCache(5, item.id)) {
							// cached file is missing, mark the track as deleted
							CacheHelper.setTrackToDeleted(item, null, null);
							item.setDownloadStatus(CacheServiceUIManager.DownloadStatus.DELETED);
							notifyAdapterDataSetChanged();
							break;
						}

						analysisHelper.sendEvent("v3_SelectSong", item);
						PlaybackHelper.playOfflineTrack(DownloadMusicDetailModelViewController.this.getActivity(), this, item);
					}
					break;
			}
		}

		// Selects every index whose track id matches, so duplicate entries of one track are
		// selected together.
		private void selectTrack(String trackId) {
			List<Track> currentList = adapterDataHolder.getList();
			int size = null == currentList ? 0 : currentList.size();

			for (int index = 0; index < size; index++) {
				Track track = currentList.get(index);
				if (trackId.equals(track.id)) {
					requestSelectItem(index, track);
				}
			}
		}

		@Override
		public MenuDialogFragment.OnEventListener getOnEventListener() {
			return menuEventListener;
		}

		@Override
		public AbstractAdapterItem<Track> getAdapterItem() {
			return trackAdapterItem;
		}

		@Override
		public void onCancel() {
			super.onCancel();

            if (!discardPending) {
                // remove to designated state.
                adapterDataHolder.performInvalidateList(ViewMode.EDIT);

                notifyAdapterDataSetChanged();

                // clear only if immediate.
                removedTracks.clear();
            }
        }

		@Override
		public void onDelete() {
			analysisHelper.sendEditEvent("v3_Delete");

			final ObservableList<SelectableItem> target = DownloadMusicDetailModelViewController.this.getSelectableItemContainer();
			List<SelectableItem> selectionList = target.getList();

			AbstractAdapterItem<Track> adapterItem = getAdapterItem();
			if (null == selectionList || 0 == selectionList.size() || null == adapterItem) {
				return;
			}

			List<Track> trackList = adapterItem.getItemList();
			List<Track> separatorList = ModelHelper.extractSeparator(trackList);

			if (null != separatorList && selectionList.size() >= separatorList.size()) {
                FragmentActivity activity = DownloadMusicDetailModelViewController.this.getActivity();
                AlertMessageDialogFragment.Builder builder = new AlertMessageDialogFragment.Builder(activity);
                builder.setType(AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON);
                builder.setTitle(R.string.alert_title_remove_all_playlist);
                builder.setMessage(R.string.alert_message_remove_all_track);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.delete_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        removeSelectedTracks(target);
                        // perform save.
                        performSwitchViewMode(ViewMode.DISPLAY);
                    }
                });
                builder.create().show(activity);

                return;
            }

			removeSelectedTracks(target);
			notifyAdapterDataSetChanged();
		}

		// Removes the items from the adapter, records them for the commit and clears the
		// selection, so the counter drops to zero.
		private void removeSelectedTracks(ObservableList<SelectableItem> target) {
			List<Track> removedList = collectRemovedTracks(target);
			getAdapterItem().removeItems(removedList);

			// track it.
			removedTracks.addAll(removedList);

			ModelHelper.clearSelectableItemContainer(target);
		}

		// Each selected Track is added, followed by whatever removeSeparatorIfNeeded returns for
		// it, so a separator paired with that track leaves the list as well. Selected items that
		// are not Tracks are skipped.
		private List<Track> collectRemovedTracks(ObservableList<SelectableItem> target) {
			int size = target.size();
			List<SelectableItem> selectionList = target.getList();
			List<Track> removedList = new ArrayList<>(size);

			Track removedItem = null;
			for (int i = 0; i < size; ++i) {
				SelectableItem selectableItem = selectionList.get(i);

				if (selectableItem instanceof Track) {
					removedItem = (Track) selectableItem;

					// add removed item.
					removedList.add(removedItem);
					// collect pair of separator
					removedItem = adapterDataHolder.removeSeparatorIfNeeded(removedItem);

					// add if valid.
					if (null != removedItem) {
						removedList.add(removedItem);
					}
				}
			}

			return removedList;
		}
	};

	/**
	 * Any player status change reloads the list, since the downloaded rows may show playback
	 * state.
	 */
	private final PlayerFragment.OnPlayerStatusChangeListener playerStatusListener = new PlayerFragment.OnPlayerStatusChangeListener() {
		@Override
		public void onChangePlayerStatus(Type type) {
			// true to ensure refresh.
			requestApi(true);
		}
	};

	private final OnPlaybackUpdateListener playbackUpdateListener = new SimpleOnPlaybackUpdateListener() {
		@Override
		public void onError(int playType, String playUrl, String errTrackId) {
			super.onError(playType, playUrl, errTrackId);
			// reset selection items.
			// true to ensure refresh.
			requestApi(true);
		}
	};

	/**
	 * Once a sync download has been accepted, the downloader is started and the list is reloaded
	 * to show the new items.
	 */
	private final DataProvider.OnResultListener<List<Void>> downloadResultListener = new SimpleOnResultListener<List<Void>>() {
        @Override
        public void onResult(DataParam request, @Nullable List<Void> response) {
            handleDownloadResult(request, response);
        }

        public void handleDownloadResult(DataParam request, @Nullable List<Void> response) {
            super.onResult(request, response);
			CacheHelper.startDownload(null, null);
			requestApi(true);
		}
	};

	private final SyncDialogFragment.OnClickListener syncClickListener = new SyncDialogFragment.OnClickListener() {
		@Override
		public void onClick(SyncDialogFragment.ButtonType buttonType) {
			// Sync dialog events are logged under the screen category plus "_SyncPopup".
			String pageName = analysisHelper.getCategory() + "_SyncPopup";
			switch (buttonType) {
				case CANCEL:
					// sync cancel
					analysisHelper.sendEvent(pageName, "v3_SyncCancel", null);
					break;
				case ORIGINAL:
					analysisHelper.sendEvent(pageName, "v3_ViewOriginal", null);
					// open original
					openEndFragment();
					break;
				case SYNC:
					// sync request
					analysisHelper.sendEvent(pageName, "v3_Sync", null);
					syncOfflineItems();
					break;
			}
		}

		// Opens the online album or playlist for the extra; any other mode opens nothing.
		private void openEndFragment() {
			FragmentActivity activity = getActivity();

			switch (parameter.mode) {
				case OFFLINE_TRACK_ALBUM:
					AlbumDetailFragment.startFragment(activity, ((Album) parameter.extra).id, null, new AnalysisManager.ScreenName("v3_AlbumEnd"));
					break;
				case OFFLINE_TRACK_PLAYLIST:
					PlaylistEndFragment.startFragment(activity, ((Playlist) parameter.extra), new AnalysisManager.ScreenName("v3_PlaylistEnd_UnknownEnd"));
					break;
			}
		}

		private void syncOfflineItems() {
			switch (parameter.mode) {
				case OFFLINE_TRACK_ALBUM:
					syncAlbum();
					break;
				case OFFLINE_TRACK_PLAYLIST:
					syncPlaylist();
					break;
			}
		}

		// Fetches the current album track list and copies its title onto the local extra, so the
		// toolbar title follows. An empty list gets a confirm alert. Otherwise the album is
		// downloaded again with the sync alert type, and downloadResultListener reloads this
		// screen afterwards.
		private void syncAlbum() {
			final Album selectedAlbum = (Album) parameter.extra;

			OfflineHelper.getAlbumTrackList(selectedAlbum.id, mFragment, true, new OfflineHelper.OnResultListener<Album>() {
				@Override
				public void onSuccess(List<Track> trackList, Album targetAlbum) {
					selectedAlbum.title = targetAlbum.title;

					if (null == trackList || trackList.isEmpty()) {
						// album not found
						String message = ResourceHelper.getString(R.string.alert_message_no_album);

						// show confirm.
						AlertDialogHelper.showConfirmDialog(getActivity(), null, message, true, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						return;
					}

					OfflineHelper.downloadAlbum(getActivity(), mFragment, false, targetAlbum, trackList, getListMetadata(), downloadResultListener, false, OfflineHelper.DownloadAlertMessageType.SYNC, false, false, null);
				}

				@Override
				public void onFailed(Throwable error) {
					// A missing album gets an alert; every other error is shown as a toast.
					if (ExceptionHelper.getErrorType(error) == ErrorType.ALBUM_NOT_FOUND) {
						String message = ResourceHelper.getString(R.string.alert_message_no_album);

						// show confirm.
						AlertDialogHelper.showConfirmDialog(getActivity(), null, message, false, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					} else {
						ToastHelper.show(error);
					}
				}
			});
		}

		// A playlist that is not the user's own and is not public is refused, and so is an empty
		// one. A personalized playlist takes its weekly-date title, other playlists their plain
		// title. The title is written onto the local extra, and then the playlist is downloaded
		// again with the sync alert type.
		private void syncPlaylist() {
			final Playlist selectedPlaylist = (Playlist) parameter.extra;

			OfflineHelper.getPlaylistTrackList(selectedPlaylist.id, mFragment, true, new OfflineHelper.OnResultListener<Playlist>() {
				@Override
				public void onSuccess(List<Track> trackList, Playlist targetPlaylist) {

					if (OwnerType.MINE != targetPlaylist.getOwnerType() && !targetPlaylist.isPublic()) {
						String message = ResourceHelper.getString(R.string.alert_message_closed_playlist);

						// show confirm.
						AlertDialogHelper.showConfirmDialog(getActivity(), null, message, true, null);

						return;
					}

					if (null == trackList || trackList.isEmpty()) {
						// playlist no song
						String message = ResourceHelper.getString(R.string.alert_message_playlist_no_song);

						// show confirm.
						AlertDialogHelper.showConfirmDialog(getActivity(), null, message, true, null);

						return;
					}

					final String title;

					if (targetPlaylist.isPersonalizedPlaylist()) {
						// apply the subject with date
						title = targetPlaylist.getTitleWithWeeklyDate();
					} else {
						// apply the subject
						title = targetPlaylist.getTitle();
					}

					selectedPlaylist.setTitle(title);

					OfflineHelper.downloadPlaylist(getActivity(), mFragment, false, targetPlaylist, trackList, getListMetadata(), downloadResultListener, false, OfflineHelper.DownloadAlertMessageType.SYNC, false, false, null);
				}

				@Override
				public void onFailed(Throwable throwable) {
					// toast exception.
					if (ExceptionHelper.getErrorType(throwable) == ErrorType.PLAYLIST_NOT_FOUND) {
						String message = ResourceHelper.getString(R.string.alert_message_no_playlist);

						// show confirm.
						AlertDialogHelper.showConfirmDialog(getActivity(), null, message, false, null);
					} else {
						ToastHelper.show(throwable);
					}
				}
			});
		}
	};
}
