/*
 * Shows one tab of an artist list as a two-column grid, loading pages from one of two API
 * endpoints chosen by the tab type taken from the fragment arguments. The request controller
 * fetches pages, and for pages after the first it merges each response into mDataHolder. The
 * artist adapter item reads its list from that same holder, and the footer item asks for the next
 * page when it is reached. The tab type also picks the analytics events and the empty view, so
 * onRestoreParam has to set it before requests, clicks or page selection switch on it, since a
 * switch on a null enum throws.
 */
package com.linecorp.linemusic.android.contents.artist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.ArtistAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.artist.ArtistListResponse;

import java.util.List;

public class ArtistsTabModelViewController extends AbstractTabModelViewController<ArtistListResponse> {
	/**
	 * Only FEATURED and FOR_YOU get their own endpoint and analytics events; any other value falls
	 * to the default branches.
	 */
	private ArtistsPagerFragment.TabType tabType;
	/**
	 * Created in instantiateRecyclerViewAdapter and then shared by the footer item, the span size
	 * lookup and the fail callback.
	 */
	private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

	/**
	 * Returns null when the holder has no more-list or it holds no items. Otherwise it returns the
	 * loaded items after passing them through ModelHelper.setViewType with view type 7.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<Artist> artistDataHolder = new SimpleAdapterDataHolder<Artist>() {
		@Nullable
		@Override
		public List<Artist> getDisplayList() {
			MoreList moreList = ModelHelper.getMoreList(ArtistsTabModelViewController.this.mDataHolder);
			if (moreList == null || moreList.size() == 0) {
				return null;
			}
			return ModelHelper.setViewType(moreList.getItemList(), 7);
		}
	};

	private final BasicClickEventController<Artist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
		// Any click routed here is cast to Artist, so the adapter items that use this controller
		// are expected to hand it only Artist models.
		@Override
		public void onOtherwiseClick(View view, int viewId, int position, BaseModel baseModel, boolean isAbuse) {
			onArtistClick(view, viewId, position, (Artist) baseModel, isAbuse);
		}

		protected void onArtistClick(View view, int viewId, int position, Artist item, boolean isAbuse) {
			// The base handling runs first for every click, including repeated taps. Only a first
			// tap goes on to send analytics and open the detail screen.
			super.onOtherwiseClick(view, viewId, position, item, isAbuse);

			if (isAbuse) {
				return;
			}

			// The event category depends on the tab. Other tab types send no event but still open
			// the detail screen below.
			switch (tabType) {
			case FEATURED:
				AnalysisManager.event("v3_Home_ArtistsEnd_Featured", "v3_SelectArtist", item);
				break;
			case FOR_YOU:
				AnalysisManager.event("v3_Home_ArtistsEnd_ForYou", "v3_SelectArtist", item);
				break;
			default:
				break;
			}

			// Opens the detail screen for this artist's id and passes "v3_ArtistEnd" as its screen
			// name.
			ArtistDetailFragment.startFragment(ArtistsTabModelViewController.this.getActivity(), item.id, new AnalysisManager.ScreenName("v3_ArtistEnd"));
		}
	};

	@Override
	public void onRestoreParam(@NonNull Bundle bundle) {
		super.onRestoreParam(bundle);
		tabType = (ArtistsPagerFragment.TabType) bundle.getSerializable("paramTabType");
	}

	@Override
	protected String getTitle(@NonNull TitleType type) {
		return null;
	}

	@Override
	@Nullable
	public RequestController<ArtistListResponse> onCreateRequestController(@NonNull DataHolder<ArtistListResponse> requestHolder) {
		return new ApiRequestController<ArtistListResponse>(requestHolder) {
			@NonNull
			@Override
			public RequestParam getRequestParam() {
				// FEATURED requests GET_NEW_ARTIST and FOR_YOU requests GET_FOR_YOU_ARTIST; any
				// other tab gets a null API. isMoreable only switches paging on, while whether
				// another page exists is checked by the footer listener through
				// ModelHelper.hasMore.
				return new SimpleRequestParam(mFragment) {
					@Override
					public ApiRaw getApiParam(boolean reset) {
						switch (tabType) {
						case FEATURED:
							return ApiRaw.GET_NEW_ARTIST;
						case FOR_YOU:
							return ApiRaw.GET_FOR_YOU_ARTIST;
						default:
							return null;
						}
					}

					@Override
					public boolean isMoreable() {
						return true;
					}
				};
			}

			@Nullable
			@Override
			public RequestCallback<ArtistListResponse> instantiateRequestCallback(@NonNull DataHolder<ArtistListResponse> requestHolder) {
				return new DefaultRequestCallback() {
					@Override
					public void dispatchOnSuccess(boolean reset, @Nullable ArtistListResponse response) {
						processSuccess(reset, response);
					}

					@Override
					public void onResponse(boolean reset, @Nullable ArtistListResponse response) {
						processResponse(reset, response);
					}

					// For a reset (first-page) load, only the base handling runs. For a later
					// page, the base handling runs first and then ModelHelper.merge folds the
					// response into mDataHolder, so the grid shows the accumulated list.
					public void processResponse(boolean reset, @Nullable ArtistListResponse response) {
						super.onResponse(reset, response);
						if (!reset) {
							ModelHelper.merge(ArtistsTabModelViewController.this.mDataHolder, response);
						}
					}

					public void processSuccess(boolean reset, @Nullable ArtistListResponse response) {
						super.dispatchOnSuccess(reset, response);
					}

					@Override
					public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
						// Only later-page failures are passed to the loading footer so it can
						// show the error. moreLoadingListener is created in
						// instantiateRecyclerViewAdapter, so a failure that arrives before then
						// would hit a null listener.
						if (!entireLoad) {
							moreLoadingListener.handleResponse(e);
						}

						super.dispatchOnFail(entireLoad, e);
					}
				};
			}
		};
	}

	@Override
	public void onPageSelected() {
		super.onPageSelected();

		// Logs which tab the user switched to. Any other tab type logs nothing.
		switch (tabType) {
		case FEATURED:
			AnalysisManager.event("v3_Home_ArtistsEnd", "v3_FeaturedTab");
			break;
		case FOR_YOU:
			AnalysisManager.event("v3_Home_ArtistsEnd", "v3_ForYouTab");
			break;
		default:
			break;
		}
	}

	@Override
	@Nullable
	public ListMetadata onCreateListMetadata() {
		return null;
	}

	@Override
	@NonNull
	public View onCreateContentView(LayoutInflater inflater, @Nullable View convertView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
	}

	@Nullable
	@Override
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
		// The footer reports more only when both its own base condition and ModelHelper.hasMore on
		// the holder allow it. Reaching the footer calls requestApi(false), and that non-reset
		// load takes the merge path in processResponse.
		moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
			@Override
			public boolean isMoreable() {
				return super.isMoreable() && ModelHelper.hasMore(ArtistsTabModelViewController.this.mDataHolder);
			}

			@Override
			public void dispatchMoreLoading() {
				super.dispatchMoreLoading();
				ArtistsTabModelViewController.this.requestApi(false);
			}
		};

		// The artist cells come first and the loading footer last, which matches the span lookup's
		// check on the final position.
		return new RecyclerViewAdapter(
			context,
			new RecyclerViewAdapter.AdapterItem[]{
					new ArtistAdapterItem(mFragment, artistDataHolder, clickEventController),
					new MoreLoadingAdapterItem(moreLoadingListener)
			},
			this
		);
	}

	@Nullable
	@Override
	protected Object inflateObject(@NonNull InflateType type, @NonNull View convertView, ArtistListResponse response) {
		return null;
	}

	@Nullable
	@Override
	public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
		// Uses two columns. The final position spans both columns while more can be loaded, and
		// every other cell takes one. For example, if the adapter reports 11 items and more pages
		// remain, position 10 fills the full row and positions 0 to 9 take one column each.
		GridLayoutManager manager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return position == (getRecyclerViewAdapter().getItemCount() - 1) && moreLoadingListener.isMoreable() ? 2 : 1;
			}
		});

		return manager;
	}

	@Override
	public void showEmptyView() {
		LinearLayoutEx emptyView;

		// FOR_YOU has its own empty view; FEATURED and any other tab use the generic empty-content
		// view.
		switch (tabType) {
		case FOR_YOU:
			emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_FORYOU_ARTIST, null);
			break;
		default:
			emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null);
			break;
		}

		setEmptyView(emptyView);
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return clickEventController;
	}
}
