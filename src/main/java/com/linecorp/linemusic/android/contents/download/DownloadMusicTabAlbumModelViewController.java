/*
 * Controls the album tab of the downloaded-music screen. It loads albums through a cache-backed
 * request filtered by the current search keyword, regroups them into an indexed list with
 * separator rows, and lets the user delete albums in edit mode. Deletion has two phases: onDelete
 * removes the selected albums from the adapter and queues them in deletedAlbums, and only the
 * switch from EDIT back to DISPLAY deletes them from the cache. Until that result arrives, the
 * deleting flag holds further mode switches and cancel handling. The cache observer and the player
 * listener are attached only while the page is selected.
 */
package com.linecorp.linemusic.android.contents.download;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.DownloadMusicRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.common.search.AbstractIndexedSearchTabModelViewController;
import com.linecorp.linemusic.android.contents.common.search.SearchStrategy;
import com.linecorp.linemusic.android.contents.player.PlayerFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.album.Album;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DownloadMusicTabAlbumModelViewController extends AbstractIndexedSearchTabModelViewController<List<Album>> {

	/* Instance field */

	private final List<Album> deletedAlbums = new ArrayList<>();
	private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

	/**
	 * Set when the adapter is created. The click controller's getAdapterItem returns it, so
	 * onDelete does nothing before the adapter exists.
	 */
	private AlbumAdapterItem albumAdapterItem;
	/**
	 * Its searches just call requestApi on this controller, and the new keyword reaches the
	 * request through getCacheCommand.
	 */
	private DownloadMusicSearchStrategy searchStrategy = new DownloadMusicSearchStrategy(this);

	// true while the albums removed in edit mode are being deleted from the cache
	@Deprecated
	private boolean deleting;

	/* Override */

	@Override
	@Nullable
	public RequestController<List<Album>> onCreateRequestController(@NonNull final DataHolder<List<Album>> holder) {
		return new DownloadMusicRequestController<List<Album>>(holder) {
			@Override
			@NonNull
			public CacheCommand getCacheCommand(boolean firstPage) {
				// Every page load builds a fresh command carrying the current keyword, so a reload
				// started by a search returns only matching albums.
				return new CacheCommand.Builder(12)
						.setSearchKeyword(DownloadMusicTabAlbumModelViewController.this.getKeyword()).build();
			}

			@Nullable
			@Override
			public Fragment getFragment() {
				return DownloadMusicTabAlbumModelViewController.this.mFragment;
			}

			@Nullable
			@Override
			public RequestCallback<List<Album>> instantiateRequestCallback(@NonNull DataHolder<List<Album>> dataHolder) {
				return new DefaultRequestCallback() {
					@Override
					public void dispatchAtSuccess(boolean entireLoad, @Nullable List<Album> data) {
						handleSuccess(entireLoad, data);
					}

					// Runs the default success handling first, then rebuilds the result as an
					// indexed list. Albums get a normalized string and index type NONE, separator
					// rows use view type 13, and ordinary rows use view type 6.
					public void handleSuccess(boolean entireLoad, @Nullable List<Album> data) {
						super.dispatchAtSuccess(entireLoad, data);

						List<Album> indexableItemList = ModelHelper.generateIndexItemList(data, new ModelHelper.ItemGenerator() {
							@Override
							public void setProperties(IndexableItem indexItem) {
								final Album album = (Album) indexItem;
								album.generateNormalizedStr();
								album.setIndexType(IndexableItem.IndexType.NONE);
							}

							@Override
							public IndexableItem generateSeparator(String separatorName) {
								final Album separator = new Album(true);
								separator.viewType = 13;
								separator.tag = new SeparateTagModel(separatorName, false);
								return separator;
							}

							@Override
							public List setViewType(List indexItemList) {
								return ModelHelper.setViewType(indexItemList, 6);
							}
						});
						// The indexed items replace the contents of data in place, so the same
						// list instance is kept. When no list is generated, the raw data stays as
						// loaded.
						if (indexableItemList != null) {
							data.clear();
							data.addAll(indexableItemList);
						}
					}
				};
			}

			@Override
			public DataProvider.OnCancelListener getOnCancelListener() {
				return null;
			}
		};
	}

	/**
	 * The screen name passed in the bundle becomes the analytics category, which getCategory
	 * reports.
	 */
	@Override
	public void onRestoreParam(@NonNull Bundle param) {
		super.onRestoreParam(param);
		AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName)param.getSerializable("screenName");
		analysisHelper.setCategory(screenName);
	}

	@Override
	protected boolean isEmptyResponse(List<Album> list) {
		return list == null || list.isEmpty();
	}

	@Override
	protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
		return null;
	}

	@Override
	public InfoBarLayout.InfoBarType getInfoBarType() {
		return InfoBarLayout.InfoBarType.SEARCH;
	}

	@Override
	public SearchStrategy getSearchStrategy() {
		return searchStrategy;
	}

	@Override
	public String getSearchHintText() {
		return ResourceHelper.getString(R.string.search_album_name);
	}

	/**
	 * Each stop of a fast scroll sends an indexing analytics event.
	 */
	@Override
	public void onFastScrollStopped() {
		super.onFastScrollStopped();
		analysisHelper.sendEvent("v3_Indexing");
	}

	@Override
	public String getCategory() {
		return analysisHelper.getCategory();
	}

	@Override
	public boolean showBubble() {
		return true;
	}

	@Override
	@Nullable
	public ListMetadata onCreateListMetadata() {
		return null;
	}

	@Override
	public String getInfoBarText() {
		return null;
	}

	@Override
	public String getInfoBarOrderText() {
		return null;
	}

	@Override
	@Nullable
	public String getDominantColor() {
		return null;
	}

	/**
	 * Keeps the album item in a field, because the click controller hands it out for removals and
	 * selection.
	 */
	@Nullable
	@Override
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
		albumAdapterItem = new AlbumAdapterItem(mFragment, adapterDataHolder, clickEventController);
		return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
				albumAdapterItem,
		}, this);
	}

	/**
	 * Registers this controller as the selectable item container. It also wires the select-all
	 * analytics event, the check button as the selection target and the separator layout for
	 * separator clicks.
	 */
	@Override
	public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> controller) {
		super.onBindBasicClickEventController(controller);
		controller.prepareSelectableItemContainerAccessible(this);
		controller.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
		controller.prepareSelectItemEvent(R.id.check_btn);
		controller.prepareSeparateItemEvent(R.id.separate_layout, null);
	}

	/**
	 * Attaches the cache observer and the player listener each time the page is shown.
	 * onPageDeselected undoes both, so only the selected tab reacts to cache deletions and player
	 * changes.
	 */
	@Override
	public void onPageSelected() {
		super.onPageSelected();

		analysisHelper.sendEvent("v3_My_Downloaded", "v3_AlbumsTab");

		final CacheServiceUIManager cacheServiceUIManager = CacheServiceUIManager.getInstance();
		cacheServiceUIManager.register(cacheObserver);

		final FragmentActivity activity = getActivity();
		if (activity instanceof MainFragmentActivity) {
			final MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)activity;
			mainFragmentActivity.setOnPlayerStatusChangeListener(playerStatusListener);
		}
	}

	@Override
	public void onPageDeselected() {
		super.onPageDeselected();

		final CacheServiceUIManager cacheServiceUIManager = CacheServiceUIManager.getInstance();
		cacheServiceUIManager.unregister(cacheObserver);

		final FragmentActivity activity = getActivity();
		if (activity instanceof MainFragmentActivity) {
			final MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)activity;
			mainFragmentActivity.setOnPlayerStatusChangeListener(null);
		}
	}

	@Override
	public boolean showLoadingViewOnSearch() {
		return true;
	}

	/**
	 * With an empty keyword, an empty adapter removes the info bar. During a search the bar stays.
	 */
	@Override
	public boolean isRemoveInfoBarOnAdapterEmpty() {
		return TextUtils.isEmpty(getKeyword());
	}

	@Override
	public boolean isClearLayerViewOnAdapterEmpty() {
		return TextUtils.isEmpty(getKeyword());
	}

	/**
	 * Uses the search empty view when a keyword is set, and the offline-album empty view
	 * otherwise.
	 */
	@Override
	public void showEmptyView() {
		LinearLayoutEx view;
		if (!TextUtils.isEmpty(getKeyword())) {
			view = getSearchEmptyView();
		} else {
			view = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_OFFLINE_ALBUM, null);
		}
		setEmptyView(view);
	}

	@Override
	public void onSearchResult(List<? extends SearchableItem> list) {

	}

	@Override
	public List<? extends SearchableItem> getSearchList() {
		return null;
	}

	@Override
	public boolean isSupportGnbTabRestoreOnPageSelected() {
		return ViewMode.DISPLAY == getViewMode();
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return clickEventController;
	}

	/**
	 * Deletes the queued albums, after ModelHelper.extractSeparator, from the cache. On success it
	 * merges the edit list into the display list, refreshes, and completes the switch to DISPLAY.
	 * On failure it empties the queue, shows the error, invalidates the edit list and stays in
	 * EDIT. Both paths clear deleting. The success path leaves the queue filled until the next
	 * EDIT.
	 */
	@Override
	public void onInterceptSwitchViewMode(ViewMode before, ViewMode after) {
		CacheHelper.deleteAlbum(ModelHelper.extractSeparator(deletedAlbums), mFragment,
				new SimpleOnResultListener<List<Void>>() {
					@Override
					public void onResult(DataParam param, @Nullable List<Void> data) {
						super.onResult(param, data);
						deleting = false;

						adapterDataHolder.performMergeList(ViewMode.EDIT, ViewMode.DISPLAY);
						notifyAdapterDataSetChanged();

						dispatchOnViewModeChange(ViewMode.DISPLAY);
					}

					@Override
					public void onFail(DataParam param, @NonNull Exception e) {
						super.onFail(param, e);
						deleting = false;
						deletedAlbums.clear();

						ToastHelper.show(e);

						adapterDataHolder.performInvalidateList(ViewMode.EDIT);
						notifyAdapterDataSetChanged();
					}
				});
	}

	/**
	 * While a delete is running, every switch is reported as intercepted. Leaving EDIT for DISPLAY
	 * with a modified holder starts a delete by setting deleting and returning true. All other
	 * cases return false; for example, EDIT to DISPLAY with nothing removed switches at once.
	 */
	@Override
	public boolean canInterceptSwitchViewMode(ViewMode before, ViewMode after) {
		if (deleting) {
			return true;
		}
		deleting = false;

		if (ViewMode.EDIT == before && ViewMode.DISPLAY == after) {
			analysisHelper.sendEditEvent("v3_Done");

			final AbstractAdapterItem.AdapterDataHolder<Album> adapterDataHolder = this.adapterDataHolder;
			if (adapterDataHolder.isModified()) {
				deleting = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onViewModeChange(ViewMode viewMode) {
		super.onViewModeChange(viewMode);

		switch (viewMode) {
			case DISPLAY: {
				analysisHelper.dispatchChangedScreenName(mFragment,
						new AnalysisManager.ScreenName("v3_My_Downloaded_Albums"));

				// An edit session may have removed every album, so the empty view is checked again
				// on each return to DISPLAY.
				if (isEmptyAdapter()) {
					showEmptyView();
				} else {
					setEmptyView(null);
				}
				break;
			}
			case EDIT: {
				analysisHelper.dispatchChangedScreenName(mFragment,
						new AnalysisManager.ScreenName("v3_My_Downloaded_Albums_Edit"));
				analysisHelper.sendEvent("v3_Edit");

				// Each edit session starts with an empty delete queue.
				deletedAlbums.clear();
				break;
			}
		}
	}

	@Override
	public void atSearchResult(List<? extends SearchableItem> list) {
	}

	/**
	 * Backs the adapter in both modes. The display list is the loaded data, and a merge writes the
	 * edited list back into the data holder.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<Album> adapterDataHolder = new SimpleAdapterDataHolder<Album>() {
		@Override
		public boolean hasSeparatorForEdit() {
			return true;
		}

		@Override
		@Nullable
		public List<Album> getDisplayList() {
			return DownloadMusicTabAlbumModelViewController.this.mDataHolder.get();
		}

		// After the base merge, rebuilds the indexed list from the edit list passed through
		// ModelHelper.extractSeparator. It uses the same generator settings as the success
		// callback and stores the result in the data holder. It returns without change when no
		// data is loaded.
		@Override
		public void onMergeList(ViewMode before, ViewMode after) {
			super.onMergeList(before, after);

			List<Album> data = DownloadMusicTabAlbumModelViewController.this.mDataHolder.get();
			if (data == null) {
				return;
			}

			List editItems = ModelHelper.extractSeparator(getEditList());
			data = ModelHelper.generateIndexItemList(editItems, new ModelHelper.ItemGenerator() {
				@Override
				public void setProperties(IndexableItem indexItem) {
					prepareAlbum((Album) indexItem);
				}

				@Override
				public IndexableItem generateSeparator(String separatorName) {
					return createSeparatorAlbum(separatorName);
				}

				@Override
				public List setViewType(List indexItemList) {
					return ModelHelper.setViewType(indexItemList, 6);
				}

				public Album createSeparatorAlbum(String separatorName) {
					final Album separator = new Album(true);
					separator.viewType = 13;
					separator.tag = new SeparateTagModel(separatorName, false);
					return separator;
				}

				public void prepareAlbum(Album album) {
					album.generateNormalizedStr();
					album.setIndexType(IndexableItem.IndexType.NONE);
				}
			});
			DownloadMusicTabAlbumModelViewController.this.mDataHolder.set(data);
		}
	};

	private final BasicClickEventController<Album> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
		@Override
		public void onOtherwiseClick(View view, int viewId, int position, BaseModel baseModel, boolean isAbuse) {
			final Album album = (Album) baseModel;
			handleOtherwiseClick(view, viewId, position, album, isAbuse);
		}

		// In DISPLAY mode a click opens the album's downloaded-track detail screen, unless the
		// click is flagged as abuse. In other modes it requests selection of the item at that
		// position. A null album is ignored after the base handling.
		protected void handleOtherwiseClick(View view, int viewId, int position, Album album, boolean isAbuse) {
			super.onOtherwiseClick(view, viewId, position, album, isAbuse);

			if (album != null) {
				ViewMode viewMode = DownloadMusicTabAlbumModelViewController.this.getViewMode();
				if (ViewMode.DISPLAY == viewMode) {
					if (isAbuse) {
						return;
					}

					analysisHelper.sendEvent("v3_SelectAlbum", album);

					DownloadMusicDetailFragment.Parameter param = new DownloadMusicDetailFragment.Parameter
							(DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_ALBUM, album);
					DownloadMusicDetailFragment.startFragment(DownloadMusicTabAlbumModelViewController.this.getActivity(),
							param, new AnalysisManager.ScreenName("v3_My_Downloaded_AlbumsEnd"));
				} else {
					requestSelectItem(position, album);
				}
			}
		}

		@Override
		public AbstractAdapterItem<Album> getAdapterItem() {
			return albumAdapterItem;
		}

		// Reverts the edit session only when no delete is running. During a delete, the queue and
		// the lists are left for the delete callback to settle.
		@Override
		public void onCancel() {
			super.onCancel();

			if (!deleting) {
				adapterDataHolder.performInvalidateList(ViewMode.EDIT);
				DownloadMusicTabAlbumModelViewController.this.notifyAdapterDataSetChanged();
				deletedAlbums.clear();
			}
		}

		// The analytics event is sent even when nothing is selected or the adapter item is
		// missing.
		@Override
		public void onDelete() {
			analysisHelper.sendEditEvent("v3_Delete");

			final ObservableList<SelectableItem> selectedItemContainer = DownloadMusicTabAlbumModelViewController.this.getSelectableItemContainer();
			final AbstractAdapterItem<Album> adapterItem = getAdapterItem();

			final List<SelectableItem> selectedList = selectedItemContainer.getList();
			if (selectedList == null || selectedList.size() == 0 || adapterItem == null) {
				return;
			}

			// The selected albums, plus any separators the holder hands back, leave the adapter
			// now but are only queued for deletion from the cache. The local list shadows the
			// field, hence the qualified name when queuing.
			final List<Album> deletedAlbums = collectAlbums(selectedItemContainer);
			adapterItem.removeItems(deletedAlbums);
			DownloadMusicTabAlbumModelViewController.this.deletedAlbums.addAll(deletedAlbums);

			ModelHelper.clearSelectableItemContainer(selectedItemContainer);
			DownloadMusicTabAlbumModelViewController.this.notifyAdapterDataSetChanged();
		}

		// Walks the container by its size and reads each entry from getList(), skipping entries
		// that are not Albums. When removeSeparatorIfNeeded returns a separator, it is collected
		// right after its album. For example, selecting two albums where one yields a separator
		// collects three items.
		private List<Album> collectAlbums(ObservableList<SelectableItem> albumContainer) {
			final int selectedCount = albumContainer.size();
			final List<Album> collected = new ArrayList<Album>(selectedCount);

			for (int i = 0; i < selectedCount; ++i) {
				final SelectableItem selectableItem = albumContainer.getList().get(i);
				if (selectableItem instanceof Album) {
					final Album album = (Album) selectableItem;
					collected.add(album);

					final Album separator = adapterDataHolder.removeSeparatorIfNeeded(album);
					if (separator != null) {
						collected.add(separator);
					}
				}
			}
			return collected;
		}
	};

	/**
	 * Only deleted states reported through onErrorTrack refresh the list. The other cache
	 * callbacks do nothing.
	 */
	private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {
		@Override
		public void onDownloader(int state) {
		}

		@Override
		public void onDownloadTrack(int state, String trackId) {
		}

		@Override
		public void onErrorTrack(int state, String trackId, String errorCode, Exception e) {
			if (CacheState.isDeletedState(state)) {
				notifyAdapterDataSetChanged();
			}
		}

		@Override
		public void onProgressTrack(int state, String trackId, int progress, int max) {
		}
	};

	/**
	 * Any player status change reloads the data, passing whether the adapter currently holds
	 * items.
	 */
	private final PlayerFragment.OnPlayerStatusChangeListener playerStatusListener = new PlayerFragment.OnPlayerStatusChangeListener() {
		@Override
		public void onChangePlayerStatus(Type playerStatus) {
			requestApi(!isEmptyAdapter());
		}
	};
}
