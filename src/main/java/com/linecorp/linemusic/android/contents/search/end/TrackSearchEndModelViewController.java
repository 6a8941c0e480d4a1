/*
 * Shows the track results of a search, with a load-more footer and sortable ordering. The base
 * class keeps the response in mDataHolder; trackDataHolder turns it into the displayed track list,
 * and each further page is merged into the same holder. Taps go through clickEventController,
 * which plays the track, raises its search score and sends a click log. Changing the order records
 * analytics and re-labels the menu and shuffle events with the screen name of the new order.
 * instantiateRecyclerViewAdapter must run before any merge failure arrives, because it creates the
 * listener that failures are handed to.
 */
package com.linecorp.linemusic.android.contents.search.end;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.search.SearchClickLog;
import com.linecorp.linemusic.android.contents.search.SearchClickLogHelper;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.SearchHelper;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.search.SearchTrack;
import com.linecorp.linemusic.android.model.search.SearchTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class TrackSearchEndModelViewController extends AbstractSearchEndModelViewController<SearchTrackResponse> {
	/**
	 * Created in instantiateRecyclerViewAdapter and null before then; onExceptionMergeResponse
	 * uses it without a null check.
	 */
	private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;
	/**
	 * Set together with the adapter; getAdapterItem in the click controller returns null until
	 * then.
	 */
	private TrackSearchEndAdapterItem adapterItem;
	
	private final BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
		@Override
		public Track getTrack(int position, Track dataHolder) {
			final Track track = dataHolder;
			return resolveTrack(position, track);
		}

		@Override
		public Album getAlbum(int position, Track dataHolder) {
			return findAlbum(position, dataHolder);
		}

		@Override
		public List<Artist> getArtistList(int position, Track dataHolder) {
			return findArtistList(position, dataHolder);
		}

		@Override
		public Image getImage(int position, Track dataHolder) {
			return findAlbumImage(position, dataHolder);
		}

		@Override
		public void onOtherwiseClick(View v, int viewId, int position, Track item, boolean isAbuse) {
			handleItemClick(v, viewId, position, item, isAbuse);
		}

		@Override
		public AbstractAdapterItem<Track> getAdapterItem() {
			return adapterItem;
		}
		
		// Returns null when either the resolved track or its album is missing, so callers get null
		// rather than an exception for partial data.
		protected Album findAlbum(int position, Track dataHolder) {
			final Track track = resolveTrack(position, dataHolder);
			if (track == null) {
				return null;
			}
			final Album album = track.album;
			if (album == null) {
				return null;
			}
			return album;
		}

		// Returns the track's artist list as is, which may itself be null or empty.
		protected List<Artist> findArtistList(int position, Track dataHolder) {
			final Track track = resolveTrack(position, dataHolder);
			if (track == null) {
				return null;
			}
			return track.artistList;
		}
		
		// Walks track, then album, then image, and returns null as soon as one link in that chain
		// is missing.
		protected Image findAlbumImage(int position, Track dataHolder) {
			final Track track = resolveTrack(position, dataHolder);
			if (track == null) {
				return null;
			}
			final Album album = track.album;
			if (album == null) {
				return null;
			}
			return album.image;
		}
		
		// Every getter and finder above goes through this hook, so an override here changes what
		// the track, album, artist and image lookups all see; as written it returns the row's
		// track unchanged.
		protected Track resolveTrack(int position, Track dataHolder) {
			return dataHolder;
		}

		// The base handler runs first, even for repeated taps; only a first tap reaches the
		// play and logging steps below.
		protected void handleItemClick(View v, int viewId, int position, Track item, boolean isAbuse) {
			super.onOtherwiseClick(v, viewId, position, item, isAbuse);
			if (isAbuse) {
				return;
			}
			
			// The info bar's extra-info view opens the order dialog; any other view counts as a
			// tap on the track row.
			if (viewId == R.id.infobar_right_extra_info) {
				showOrderDialog();
			} else {
				final AnalysisManager.ScreenName screenName = getReferencedActivity();
				if (screenName != null) {
					AnalysisManager.event(screenName.name, "v3_SelectSong", item);
				}
				// The score and the click log both receive the adapter position, so the row's
				// index in the list is what gets recorded.
				SearchHelper.increaseSearchScore(EntityType.TRACK.type, item.id, position);
				
				requestPlay(false, false, item, null, null);

				SearchClickLogHelper
						.getInstance()
						.sendLog(mParameter.keyword, SearchClickLog.CategoryType.SONG, position, item.id);
			}
		}
	};

	private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
		@Nullable
		@Override
		public List<Track> getDisplayList() {
			// Returns null, not an empty list, when any level of the response is missing or holds
			// no tracks, so callers must handle null.
			final SearchTrackResponse response = mDataHolder.get();
			if (response == null) {
				return null;
			}
			final SearchTrack searchTrack = response.result;
			if (searchTrack == null) {
				return null;
			}
			final MoreList<Track> moreList = searchTrack.searchResult;
			// The MoreList's size is checked before its itemList, so a zero size hides the results
			// even if itemList has entries.
			if (moreList == null || moreList.size() == 0) {
				return null;
			}
			final List<Track> originalList = moreList.itemList;
			if (originalList == null || originalList.isEmpty()) {
				return null;
			}
			
			// The list is a new copy, but its Track objects are the same ones held in the
			// response, so setting viewType here changes them in place.
			final List<Track> displayedList = new ArrayList<Track>();
			for (int i = 0, size = originalList.size(); i < size; ++i) {
				final Track track = originalList.get(i);
				track.viewType = 0;
				displayedList.add(track);
			}
			return displayedList;
		}
	};
	
	@Override
	protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
		switch (type) {
		case TOOLBAR:
			return ResourceHelper.getString(R.string.search_header_song);
		default:
			return null;
		}
	}
	
	@Nullable
	@Override
	public String getDominantColor() {
		return null;
	}
	
	@Override
	protected InfoBarLayout.InfoBarType getInfoBarType() {
		return InfoBarLayout.InfoBarType.ORDER_SHUFFLE;
	}
	
	@Override
	protected String getBasicInfoLayerText(int responseCode) {
		// The int passed in is formatted as a track count for the info layer's text.
		return ResourceHelper.getFormattedTrackCount(responseCode);
	}
	
	@Nullable
	@Override
	public ListMetadata onCreateListMetadata() {
		return new ListMetadataImpl("search", null);
	}
	
	@Override
	protected void onOderTypeChanged(OrderType orderType) {
		// Each change sends one fixed event per order type and then a second event named by
		// orderType.eventName; an order type with no case here sends only the second.
		switch (orderType) {
		case ACCURACY:
			AnalysisManager.event("v3_Search_SearchResults_SongsEnd_SortByMenu", "v3_SelectAccuracy");
			break;
		case POPULARITY:
			AnalysisManager.event("v3_Search_SearchResults_SongsEnd_SortByMenu", "v3_SelectPopularity");
			break;
		case LATEST:
			AnalysisManager.event("v3_Search_SearchResults_SongsEnd_SortByMenu", "v3_SelectLatest");
			break;
		}
		AnalysisManager.event("v3_Search_SearchResults_SongsEnd_SortByMenu", orderType.eventName);

		// The screen name depends on the current order, so the menu and shuffle events are
		// prepared again here. With no screen name, the event name is null.
		final AnalysisManager.ScreenName screenName = getReferencedActivity();
		final String name = screenName == null ? null : screenName.name;
		clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, new AnalysisManager.Event(name, "v3_SongMenu"));
		clickEventController.prepareShuffleEvent(R.id.infobar_right_btn, false, new AnalysisManager.Event(name, "v3_Shuffle"));
	}
	
	@Override
	protected AnalysisManager.ScreenName getScreenName(OrderType orderType) {
		// Maps each order type to its own screen name; any other value gives null, which callers
		// turn into a null event name.
		switch (orderType) {
		case ACCURACY:
			return new AnalysisManager.ScreenName("v3_Search_SearchResults_SongsEnd_SortByAccuracy");
		case POPULARITY:
			return new AnalysisManager.ScreenName("v3_Search_SearchResults_SongsEnd_SortByPopular");
		case LATEST:
			return new AnalysisManager.ScreenName("v3_Search_SearchResults_SongsEnd_SortByLatest");
		}
		return null;
	}
	
	private AnalysisManager.ScreenName getReferencedActivity() {
		return getScreenName(getOrderType());
	}
	
	@Nullable
	@Override
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
		// More loading happens only when the base listener allows it and ModelHelper reports more
		// data in mDataHolder. A dispatch asks for the next page with requestApi(false).
		moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
			@Override
			public boolean isMoreable() {
				return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
			}

			@Override
			public void dispatchMoreLoading() {
				super.dispatchMoreLoading();
				requestApi(false);
			}
		};
		
		adapterItem = new TrackSearchEndAdapterItem(mFragment, trackDataHolder, clickEventController);
		// The track rows come first and the load-more footer last, so the footer follows the
		// results.
		return new RecyclerViewAdapter(context,
				new RecyclerViewAdapter.AdapterItem[] {
                        adapterItem,
						new MoreLoadingAdapterItem(moreLoadingListener)
				}, this);
	}
	
	@Override
	protected void onMergeResponse(SearchTrackResponse response) {
		// The base handling runs first, then the new page is merged into mDataHolder, so the next
		// getDisplayList call also returns the appended tracks.
		super.onMergeResponse(response);
		ModelHelper.merge(mDataHolder, response);
	}
	
	@Override
	protected void onExceptionMergeResponse(@NonNull Exception e) {
		super.onExceptionMergeResponse(e);
		// Passes the failure to the load-more footer so it can leave its loading state.
		moreLoadingListener.handleResponse(e);
	}
	
	@Override
	public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> controller) {
		super.onBindBasicClickEventController(controller);
		// The thumbnail opens album detail. The menu and shuffle events match the ones prepared in
		// onOderTypeChanged and use the screen name of the order active at bind time.
		final AnalysisManager.ScreenName screenName = getReferencedActivity();
		final String name = screenName == null ? null : screenName.name;
		controller.prepareAlbumDetailEvent(R.id.thumbnail_image);
		controller.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, new AnalysisManager.Event(name, "v3_SongMenu"));
		controller.prepareShuffleEvent(R.id.infobar_right_btn, false, new AnalysisManager.Event(name, "v3_Shuffle"));
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return clickEventController;
	}
}
