/*
 * Shows the user's favorite albums in a tab. Albums are loaded from GET_FAVORITE_ALBUM with the
 * current sort order and rebuilt into displayAlbums, which the single album adapter item reads
 * through adapterDataHolder. In custom order the list is shown as returned, and dragging is
 * allowed when there is no keyword. In the other orders it is grouped under separator rows. A
 * search keyword filters the loaded list back through setAlbums. In edit mode, deletions collect
 * in the adapter (and in pendingRemovedAlbums while searching) and are sent to FavoriteHelper on
 * leaving edit mode; isSaving keeps the intercepted switch and cancel handling apart. Picking a
 * new order in the dialog stores it in SettingsManager and reloads.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.common.search.AbstractIndexedSearchTabModelViewController;
import com.linecorp.linemusic.android.contents.common.search.SearchStrategy;
import com.linecorp.linemusic.android.contents.dialog.OrderDialogFragment;
import com.linecorp.linemusic.android.contents.mymusic.FavoriteMusicSearchStrategy;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.FavoriteWrapAlbumResponse;
import com.linecorp.linemusic.android.model.album.WrapAlbum;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyMusicAlbumTabModelViewController extends AbstractIndexedSearchTabModelViewController<FavoriteWrapAlbumResponse> {

	/**
	 * Restored from settings; fromCode turns an unknown stored code into CUSTOM.
	 */
	private AlbumOrderType orderType = AlbumOrderType.fromCode( SettingsManager.getFavoriteMusicAlbumOrderType() );
	private AlbumAdapterItem albumAdapterItem;
	/**
	 * Rebuilt from scratch by setAlbums on each load or search result, and cleared on an order
	 * change.
	 */
	private CopyOnWriteArrayList<Album> displayAlbums = new CopyOnWriteArrayList<>();
	/**
	 * Holds albums (and any separators removed with them) deleted while a keyword was active, so
	 * the save can send exactly those; cleared on entering edit mode, on cancel, and on a delete
	 * made with no keyword.
	 */
	private List<Album> pendingRemovedAlbums = new ArrayList<>();
	private FavoriteMusicSearchStrategy searchStrategy = new FavoriteMusicSearchStrategy();

	@Deprecated
	private boolean isSaving = false;

	@Override
	@Nullable
	public RequestController<FavoriteWrapAlbumResponse> onCreateRequestController( @NonNull DataHolder<FavoriteWrapAlbumResponse> dataHolder) {
		return new ApiRequestController<FavoriteWrapAlbumResponse>(dataHolder) {

			@Override
			@NonNull
			public RequestParam getRequestParam() {
				return new SimpleRequestParam(mFragment) {

					@Override
					public ApiRaw getApiParam(boolean refresh) {
						return ApiRaw.GET_FAVORITE_ALBUM;
					}

					@Override
					public Object[] getApiQueryArgs( boolean refresh) {
						// The order type's query string is the only query argument, so the server
						// returns albums already sorted in the selected order.
						return new String[] { orderType.queryArg };
					}

					@Override
					public void onPrepared( boolean refresh, ApiParam.Builder param) {
						super.onPrepared( refresh, param);

						// Edit mode replaces the query to fetch the whole list from cursor 0 in
						// one response, so the user edits every favorite rather than one page.
						if (ViewMode.EDIT == getViewMode( )) {
							param.setFullQuery( MessageUtils.format("?cursor={0}&fetchAll=true", 0));
						}
					}

					@Override
					public boolean isMoreable() {
						return true;
					}
				};
			}

			@Override
			@Nullable
			public RequestCallback<FavoriteWrapAlbumResponse> instantiateRequestCallback( @NonNull DataHolder<FavoriteWrapAlbumResponse> dataHolder) {
				return new IndexedSearchTabRequestCallback() {

					ProgressDialogEx progressDialog = null;

					@Override
					public void dispatchAtSuccess(boolean refresh, @Nullable FavoriteWrapAlbumResponse response) {
						handleSuccess(refresh, response);
					}

					@Override
					public void dispatchOnSuccess( boolean refresh,  @Nullable FavoriteWrapAlbumResponse response) {
						handleOnSuccess( refresh, response);
					}

					@Override
					public void onPrepared( boolean refresh) {
						super.onPrepared( refresh);

						// The progress dialog is created once and reused. Later edit-mode loads
						// only show it again, and onFinished hides it without dismissing it.
						if (ViewMode.EDIT == getViewMode( )) {
							if (progressDialog != null) {
								progressDialog.show();
							} else {
								progressDialog = new ProgressDialogEx(mContext, R.style.MusicDialogTheme);
								progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel( DialogInterface dialog) {
										// Cancelling takes effect only when
										// EventUtils.isDelyedRequest passes for the UI-safe
										// animation delay; it then dismisses the dialog and falls
										// back to display mode.
										if (EventUtils.isDelyedRequest( Constants.UI_SAFE_ANIMATION_DELAY_TIME)) {
											dialog.dismiss();
											dispatchPerformSwitchViewMode( ViewMode.DISPLAY);
										}
									}
								});
								progressDialog.show( );
							}
						}
					}

					public void handleSuccess( boolean refresh,  @Nullable FavoriteWrapAlbumResponse response) {
						// The base class handles the response first; then the result, treated as a
						// MoreList, supplies the album list. A null or empty result yields null,
						// which leaves displayAlbums empty.
						super.dispatchAtSuccess( refresh, response);

						List<Album> itemList = response != null && response.result != null && response.result.size( ) > 0 ? ((MoreList) response.result).itemList : null;
						setAlbums( itemList );
					}

					public void handleOnSuccess( boolean refresh,  @Nullable FavoriteWrapAlbumResponse response) {

						// Drag is re-evaluated on every load, because the order or keyword may
						// have changed since the last one.
						performDragMode( );
						if (ViewMode.EDIT == getViewMode( )) {
							adapterDataHolder.performInvalidateList( getViewMode( ) );
						}

						// With no keyword, the base success path runs. With a keyword, the search
						// is rerun so the filtered view reflects the freshly loaded data instead
						// of the whole list.
						if (TextUtils.isEmpty( getKeyword( ) )) {
							super.dispatchOnSuccess( refresh, response );
						} else {
							requestSearch( );
						}
						setFastScrollerStatus(true);
					}

					@Override
					public void onFinished( boolean refresh) {
						super.onFinished( refresh);
						if (ViewMode.EDIT == getViewMode( )) {
							if (progressDialog != null && progressDialog.isShowing( )) {
								progressDialog.hide();
							}
						}
					}
				};
			}
		};
	}

	@Override
	public void notifyInfoBarDataSetChanged() {
		super.notifyInfoBarDataSetChanged();
		// Runs after the base refresh so the right label always names the current order, including
		// right after an order change.
		setOrderTypeAtInfoBarRightLabel();
	}

	public void setOrderTypeAtInfoBarRightLabel() {
		InfoBarLayout infoBarLayout = getInfoBarLayout();
		if (infoBarLayout != null) {
			infoBarLayout.setRightExtraInfo(ResourceHelper.getString(orderType.titleRes), 0);
		}
	}

	protected void performDragMode() {
		if(mRecyclerViewAdapter == null) {
			return;
		}
		// Reordering by drag only makes sense on the unfiltered custom list: a sorted or filtered
		// list has no user-defined positions to move.
		boolean dragEnable = (AlbumOrderType.CUSTOM == orderType) && TextUtils.isEmpty(getKeyword());
		mRecyclerViewAdapter.setDragEnabled(dragEnable);
	}

	private void setAlbums( List<Album> responses) {
		// Cleared before the empty check, so a null or empty input leaves an empty display list
		// rather than stale rows.
		displayAlbums.clear();

		if (responses == null || responses.isEmpty()) {
			return ;
		}

		if (AlbumOrderType.CUSTOM == orderType) {
			displayAlbums.addAll(responses);
			// View type 2 is used only when no keyword is set and 1 otherwise, the same condition
			// that enables dragging in performDragMode.
			int viewType = TextUtils.isEmpty(getKeyword( )) ? 2 : 1;
			ModelHelper.setViewType(displayAlbums, viewType, true);
		} else {
			// Sorted orders go through ModelHelper.generateIndexItemList, which uses this
			// generator for separator rows, per-item properties and view types.
			List<Album> list = ModelHelper.generateIndexItemList(responses, new ModelHelper.ItemGenerator() {

				@Override
				public IndexableItem generateSeparator(String tag) {
					return createSeparator(tag);
				}

				@Override
				public void setProperties(IndexableItem item) {
					applyProperties((Album) item);
				}

				public Album createSeparator(String tag) {
					// Separators are Album objects built with the true flag, so they can live in
					// the same Album list as real albums.
					Album separator = new Album( true );
					separator.viewType = 13;
					separator.tag = new SeparateTagModel( tag, false );
					return separator;
				}

				public void applyProperties( Album album) {
					album.generateNormalizedStr();
					// Each album's index type comes from the order (TITLE or ARTIST_NAME), which
					// tells the indexer which field to group it by.
					album.setIndexType( orderType.indexType );
				}

				@Override
				public List setViewType(List list) {
					return ModelHelper.setViewType( list, 1 );
				}
			});
			if (list != null) {
				displayAlbums.addAll( list );
			}
		}
	}

	@Override
	protected boolean isEmptyResponse(FavoriteWrapAlbumResponse response) {
		// Anything but a result with at least one entry counts as empty.
		return response == null || response.result == null || response.result.size( ) <= 0;
	}

	@Override
	protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
		return null;
	}

	@Override
	@Nullable
	public ListMetadata onCreateListMetadata() {
		return null;
	}

	@Override
	public boolean showBubble() {
		// The index bubble is shown only for sorted orders; custom order has no grouping to show.
		return AlbumOrderType.CUSTOM != orderType;
	}

	@Override
	@Nullable
	public String getDominantColor() {
		return null;
	}

	@Override
	public InfoBarLayout.InfoBarType getInfoBarType() {
		return InfoBarLayout.InfoBarType.INFO_ORDER_EDIT_SEARCH;
	}

	@Override
	public String getInfoBarText() {
		MoreList albumMoreList = ModelHelper.getResult(mDataHolder);
		// The album count comes from the full loaded result, not from displayAlbums, so it does
		// not shrink while a keyword filters the list.
		return albumMoreList == null ? null : ResourceHelper.getBasicInfoLayerAlbum( albumMoreList.size( ));
	}

	@Override
	public String getInfoBarOrderText() {
		return ResourceHelper.getString(orderType.titleRes);
	}

	@Override
	public SearchStrategy getSearchStrategy() {
		return searchStrategy;
	}

	@Override
	public String getSearchHintText() {
		return ResourceHelper.getString(R.string.search_album_name);
	}

	@Override
	public List<? extends SearchableItem> getSearchList() {
		MoreList moreList = ModelHelper.getResult(mDataHolder);
		// Searches run over the full loaded item list; the matches are then rebuilt into
		// displayAlbums by atSearchResult.
		return moreList == null ? null : moreList.itemList;
	}

	@Override
	public void atSearchResult(List<? extends SearchableItem> searcheds) {
		List<Album> albums = null;
		if (searcheds != null) {
			// Search results are assumed to be albums, since they come from getSearchList. A null
			// result becomes an empty display list through setAlbums.
			albums = (List<Album>)searcheds;
		}
		setAlbums(albums);
	}

	@Override
	public void onSearchResult(List<? extends SearchableItem> searcheds) {
		// A search changes the keyword, so drag permission is recomputed.
		performDragMode();
	}

	@Override
	public String getCategory() {
		// Analytics category follows both the view mode and the order, for example the
		// SortByAlbumName_Edit category while editing in album-name order.
		return getViewMode() == ViewMode.EDIT ? orderType.editCategory : orderType.displayCategory;
	}

	@Override
	@Nullable
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
		// albumAdapterItem is assigned only here; getAdapterItem, onInterceptSwitchViewMode and
		// the save callback all read it, so they depend on the adapter having been created.
		albumAdapterItem = new AlbumAdapterItem( mFragment, adapterDataHolder, basicClickEventController );
		return new RecyclerViewAdapter( context, new RecyclerViewAdapter.AdapterItem[] { albumAdapterItem }, this );
	}

	@Override
	public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> basicClickEventController) {
		super.onBindBasicClickEventController(basicClickEventController);

		basicClickEventController.prepareSelectableItemContainerAccessible(this);
		basicClickEventController.prepareSelectItemEvent(R.id.check_btn);
		// The select-all event carries the current order's edit category, so the order listener
		// binds it again after every order change.
		basicClickEventController.prepareSelectAllEvent(new AnalysisManager.Event( orderType.editCategory, "v3_SelectAll"));
		basicClickEventController.prepareSeparateItemEvent(R.id.separate_layout, null);
	}

	@Override
	public void onPageSelected() {
		super.onPageSelected();

		AnalysisManager.screenName( orderType.displayCategory);
		AnalysisManager.event("v3_Favorite", "v3_AlbumsTab");
	}

	@Override
	public void showEmptyView() {
		LinearLayoutEx emptyView = null;
		// A keyword with no matches gets the search empty view; otherwise the favorites empty view
		// offers a jump to the HOME tab.
		if( !TextUtils.isEmpty(getKeyword())) {
			emptyView = getSearchEmptyView();
		} else {
			emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_FAVORITE_ALBUM, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppHelper.selectGnbTab(getActivity(), MainTabFragment.GnbTab.HOME, null);
				}
			});
		}
		setEmptyView(emptyView);
	}

	private final AbstractAdapterItem.AdapterDataHolder<Album> adapterDataHolder = new SimpleAdapterDataHolder<Album>() {
		@Override
		@Nullable
		public List<Album> getDisplayList() {
			return displayAlbums;
		}

		@Override
		public boolean hasSeparatorForEdit() {
			// Tells the adapter data holder that separators are kept in edit mode, which is why
			// deletions may also need to remove an emptied separator.
			return true;
		}
	};

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return basicClickEventController;
	}

	@Override
	public void onInterceptSwitchViewMode(ViewMode current, ViewMode change) {
		// Pending removals exist only if deletions were made under a keyword. Those albums, with
		// their separators stripped, are sent with removeAll true. Otherwise the adapter's
		// remaining item list is sent with removeAll false.
		boolean searching = !pendingRemovedAlbums.isEmpty();
		List<Album> removes = searching ? ModelHelper.extractSeparator(pendingRemovedAlbums) : albumAdapterItem.getItemList();
		performRemove(removes, searching);
	}

	@Override
	public boolean canInterceptSwitchViewMode(ViewMode current, ViewMode change) {
		// While a save is in flight, every further switch is intercepted, so the edit screen
		// cannot be left until the save ends.
		if (isSaving) {

			return true;
		}

		isSaving = false;
		// Only the EDIT to DISPLAY transition can trigger a save.
		if (ViewMode.EDIT != current || ViewMode.DISPLAY != change) {

			return false;
		}

		AnalysisManager.event(orderType.editCategory, "v3_Done");

		// With nothing modified, the switch goes through with no removal request.
		if (!adapterDataHolder.isModified( )) {
			return false;
		}

		// Marks the save as started and claims the switch, so the removal request can run before
		// display mode is shown.
		isSaving = true;
		return true;
	}

	private void performRemove(List<Album> removeds, boolean removeAll) {

		FavoriteHelper.removeFavoriteAlbum(mFragment, removeds, removeAll, new FavoriteHelper.OnResult<Boolean>() {
			@Override
			public void onSuccess(Boolean removed) {
				onRemoveResult(removed);
			}

			public void onRemoveResult(Boolean removed) {

				isSaving = false;

				// A false result is handled like an API failure, so the user gets the same retry
				// dialog.
				if (!removed) {
					onApiFailed( new Exception(   ));
					return;
				}

				// On success, the cached result is rewritten from the adapter's remaining albums.
				// For example, with 10 albums and 3 deleted, itemList becomes the 7 kept ones
				// wrapped in WrapAlbum. The count stays right until the forced reload below
				// replaces it.
				MoreList albumMoreList = ModelHelper.getMoreList(mDataHolder);
				if (albumMoreList != null) {

					List<Album> appliedAlbums = albumAdapterItem.getItemList();
					ArrayList<WrapAlbum> wraps = new ArrayList<>();
					for (int i = 0, size = appliedAlbums == null ? 0 : appliedAlbums.size() ; i < size ; ++i) {
						Album each = appliedAlbums.get(i);
						wraps.add(new WrapAlbum( each ));
					}

					albumMoreList.itemList = wraps;
				}

				dispatchOnViewModeChange(ViewMode.DISPLAY);
				requestApi(true);
			}

			@Override
			public void onOfflineSave() {
			}

			@Override
			public void onApiFailed(Throwable t) {
				showSaveFailure(t);
			}

			@Override
			public void onFailed(Throwable t) {
				showSaveFailure(t);
			}

			private void showSaveFailure(Throwable t) {
				// Clears isSaving before the dialog appears so either choice can switch view mode
				// again.
				isSaving = false;
				FragmentActivity activity = getActivity();
				String networkFailMessageTitle = ResourceHelper.getString(R.string.alert_title_network_save_fail);
				String networkFailMessageContent = ResourceHelper.getString(R.string.alert_message_network_save_fail);
				AlertDialogHelper.showRetry(activity, new AlertDialogHelper.OnDialogClickListener() {
					@Override
					public boolean onClickPositive() {
						// Retry resends the same list with the same flag; a new failure shows this
						// dialog again.
						performRemove(removeds, removeAll);
						return false;
					}
					@Override
					public boolean onClickNegative() {
						// Giving up restores the edit list, which undoes the local deletions, and
						// then returns to display mode without saving.
						adapterDataHolder.performInvalidateList(ViewMode.EDIT);
						notifyAdapterDataSetChanged();
						dispatchPerformSwitchViewMode(ViewMode.DISPLAY);
						return false;
					}
				}, R.string.retry, R.string.edit_cancel, networkFailMessageTitle, networkFailMessageContent);
			}

			@Override
			public boolean isShowToastWhenFailed() {
				// Failures are reported only through the retry dialog, not with an extra toast.
				return false;
			}
		});
	}

	private final BasicClickEventController.SimpleBasicClickEventController<Album> basicClickEventController = new BasicClickEventController.SimpleBasicClickEventController<Album>() {

		@Override
		public void onOtherwiseClick(View v, int id, int position, Album album, boolean isAbuse) {
			handleOtherwiseClick(v, id, position, album, isAbuse);
		}

		@Override
		public void onSeparatorClick(int position, Album album) {
			handleSeparatorClick(position, album);
		}

		@Override
		public void onCancel() {
			super.onCancel();

			// During a save, the list is left alone so the albums being sent are not reset under
			// the request.
			if (!isSaving) {
				adapterDataHolder.performInvalidateList(ViewMode.EDIT);
				notifyAdapterDataSetChanged();
				pendingRemovedAlbums.clear();
			}
		}

		@Override
		public void onDelete() {
			super.onDelete();

			AnalysisManager.event( orderType.editCategory, "v3_Delete");

			ObservableList<SelectableItem> container = getSelectableItemContainer();
			AbstractAdapterItem<Album> adapter = getAdapterItem();
			List<SelectableItem> list = container.getList();
			// Nothing is done when there is no selection or no adapter item yet.
			if (list == null || list.size( ) == 0 || adapter == null) {
				return;
			}

			List<Album> removeds = extractAlbums(container);

			adapter.removeItems( removeds );

			// Deletions made under a keyword are tracked for the save. A deletion with no keyword
			// clears the pending list, so the save falls back to the adapter's remaining list.
			if (!TextUtils.isEmpty(getKeyword())) {
				pendingRemovedAlbums.addAll(removeds);
			} else {
				pendingRemovedAlbums.clear();
			}

			// The selection is cleared after removal, so the removed items do not stay selected.
			ModelHelper.clearSelectableItemContainer(container);
			notifyAdapterDataSetChanged();
		}

		// Collects each selected Album. When removing it leaves its separator with no albums,
		// removeSeparatorIfNeeded returns that separator and it is removed as well. Non-album
		// selections are skipped.
		private List<Album> extractAlbums(ObservableList<SelectableItem> container) {
			int size = container.size();

			List<Album> removeds = new ArrayList<>(size ) ;
			for (int i = 0 ; i < size ; ++i) {
				SelectableItem each = container.getList().get(i);
				if (each instanceof Album) {
					Album album = (Album)each;
					removeds.add(album);

					Album extracted = adapterDataHolder.removeSeparatorIfNeeded(album);
					if (extracted != null) {
						removeds.add(extracted);
					}
				}
			}

			return removeds;
		}

		@Override
		public AbstractAdapterItem<Album> getAdapterItem() {
			return albumAdapterItem;
		}

		protected void handleSeparatorClick(int position, Album album) {
			super.onSeparatorClick(position, album);
		}

		protected void handleOtherwiseClick(View v, int id, int position, Album album, boolean isAbuse) {

			super.onOtherwiseClick(v, id, position, album, isAbuse);

			// Clicks flagged as abuse stop after the base handling.
			if (isAbuse) {
				return;
			}

			switch( id ) {
				// The info bar's right button enters edit mode, and its extra info label opens the
				// order dialog. Any other click goes to the row.
				case R.id.infobar_right_btn:
					dispatchPerformSwitchViewMode(ViewMode.EDIT);
					break;
				case R.id.infobar_right_extra_info:
					showOrderDialog( );
					break;
				default:
					hideKeyboard();

					// In edit mode a row click toggles its selection; in display mode it opens the
					// album's detail screen.
					if (getViewMode( ) == ViewMode.EDIT) {

						requestSelectItem(position, album);

					} else {

						AnalysisManager.event( orderType.displayCategory, "v3_SelectAlbum", album );
						AlbumDetailFragment.startFragment( getActivity( ), album.id, null,
								new AnalysisManager.ScreenName( "v3_AlbumEnd" ));
					}
					break;
			}
		}

		private void showOrderDialog( ) {

			// Dialog rows follow enum declaration order, and the default row is orderType.code.
			// Both rely on each code equalling its position in values() (0, 1, 2).
			AlbumOrderType[] orderTypes = AlbumOrderType.values( );
			int size = orderTypes.length;
			int[] titleRess = new int[size];
			for ( int i = 0 ; i < size ; ++i ) {
				AlbumOrderType each = orderTypes[i];
				titleRess[i] = each.titleRes;
			}

			OrderDialogFragment orderDialogFragment = new OrderDialogFragment.Builder( )
					.setOrderItemClickListener( orderItemClickListener )
					.setTitle( R.string.ordering )
					.setItem( titleRess )
					.setDefaultPosition( orderType.code )
					.create( );

			FragmentActivity fragmentActivity = getActivity( );
			if (fragmentActivity != null) {
				orderDialogFragment.show( fragmentActivity );
			}
		}
	};

	private final OrderDialogFragment.OnOrderItemClickListener orderItemClickListener = new OrderDialogFragment.OnOrderItemClickListener() {
		@Override
		public void onItemClick( int position) {
			// The clicked row position is read as an order code. Picking the current order does
			// nothing.
			AlbumOrderType afterOrderType = AlbumOrderType.fromCode( position );
			if (afterOrderType == orderType) {
				return ;
			}

			AnalysisManager.screenName(afterOrderType.displayCategory);
			AnalysisManager.event("v3_My_Favorite_Albums_SortByMenu", afterOrderType.selectAllEvent);
			// The old rows are cleared before the order switch, so a list in the previous order is
			// not shown while the reload runs.
			displayAlbums.clear();
			notifyAdapterDataSetChanged();

			orderType = afterOrderType;
			// Persisted so the field initializer restores this order next time.
			SettingsManager.setFavoriteMusicAlbumOrderType( orderType.code );
			notifyInfoBarDataSetChanged();
			basicClickEventController.prepareSelectAllEvent(new AnalysisManager.Event( orderType.editCategory, "v3_SelectAll"));
			// Reloads with refresh, fetching the list in the new order's query argument.
			requestApi(true);
		}
	};

	@Override
	public void onViewModeChange( ViewMode change) {
		super.onViewModeChange( change);

		switch( change ) {
			case EDIT:
				AnalysisManager.screenName( orderType.editCategory );
				AnalysisManager.event( orderType.displayCategory, "v3_Edit" );
				// Each edit session starts with no pending removals from an earlier session.
				pendingRemovedAlbums.clear();
				break;
		}
	}

	/**
	 * Sort orders for favorite albums. Each carries the dialog code, the title resource, the API
	 * query argument, the index type used for grouping, and analytics names for display, edit and
	 * selection.
	 */
	enum AlbumOrderType {
		CUSTOM(0, R.string.ordering_custom, "c", IndexableItem.IndexType.NONE, "v3_My_Favorite_Albums_SortByCustom", "v3_My_Favorite_Albums_SortByCustom_Edit", "v3_SelectCustom"),
		ALBUM_NAME(1, R.string.ordering_album_name, "b", IndexableItem.IndexType.TITLE, "v3_My_Favorite_Albums_SortByAlbumName", "v3_My_Favorite_Albums_SortByAlbumName_Edit", "v3_SelectAlbumName"),
		ARTIST_NAME(2, R.string.ordering_artist_name, "i", IndexableItem.IndexType.ARTIST_NAME, "v3_My_Favorite_Albums_SortByArtistName", "v3_My_Favorite_Albums_SortByArtistName_Edit", "v3_SelectArtistName");

		private final static SparseArray<AlbumOrderType> codeMap = new SparseArray<>();

		static {
			for ( AlbumOrderType orderType : AlbumOrderType.values( )) {
				// Maps each code to its constant so fromCode can look it up without scanning
				// values().
				codeMap.append( orderType.code, orderType );
			}
		}

		public static AlbumOrderType fromCode( int code ) {
			AlbumOrderType orderType = codeMap.get( code );
			// Unknown codes fall back to CUSTOM; for example, a stored code 5 yields CUSTOM.
			return orderType != null ? orderType : CUSTOM;
		}

		final int code;
		final int titleRes;
		final String queryArg;
		final IndexableItem.IndexType indexType;
		final String displayCategory;
		final String editCategory;
		final String selectAllEvent;

		AlbumOrderType(int code, int titleRes, String queryArg, IndexableItem.IndexType indexType, String displayCategory, String editCategory, String selectAllEvent) {
			this.code = code;
			this.titleRes = titleRes;
			this.queryArg = queryArg;
			this.indexType = indexType;
			this.displayCategory = displayCategory;
			this.editCategory = editCategory;
			this.selectAllEvent = selectAllEvent;
		}
	}
}
