/*
 * Drives an album detail screen by requesting album data for the album id passed in its arguments,
 * then showing the disc-grouped tracks and recommended albums in a RecyclerView beneath a layered
 * header. The header is an image decorator, an optional mission-stamp or ticket banner, and an
 * info bar. On a successful response, each track first gets its album and, when a track id was
 * passed, a highlight flag. The base callback then shows the data, and the list scrolls to that
 * track and keeps it selected until the next touch or click. Header views are built lazily and
 * reused. Click controllers handle purchase, favorite toggling with an optimistic update that is
 * undone on failure, playback, banner taps and navigation, and purchase or mission-stamp events
 * drop the mission-stamp banner.
 */
package com.linecorp.linemusic.android.contents.album;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.NewFeatureDialogFragment;
import com.linecorp.linemusic.android.contents.settings.PurchasedMusicManager;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.common.MissionStampBannerView;
import com.linecorp.linemusic.android.contents.view.common.TicketBannerView;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecorator;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecoratorLayout;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.purchase.CoinManager;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.LineTicketInfo;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumDiscTrack;
import com.linecorp.linemusic.android.model.album.AlbumEnd;
import com.linecorp.linemusic.android.model.album.AlbumEndResponse;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.coin.CoinUse;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumDetailModelViewController extends AbstractModelViewController<AlbumEndResponse> {

	/**
	 * Read from the arguments, then replaced by the id of the album in each successful response;
	 * used as the API path argument, the list metadata key and the shuffle analytics parameter.
	 */
	private String albumId;
	/**
	 * Optional id of a track to highlight and scroll to; clearSelection sets it back to null after
	 * the user's first touch or click, so later responses neither highlight nor scroll again.
	 */
	private String trackId;

	private GeneralToolbarLayout toolbarLayout;
	private ImageDecoratorLayout decoratorLayout;
	private InfoBarLayout infoBarLayout;
	private MissionStampBannerView missionStampBannerView;
	private TicketBannerView ticketBannerView;
	/**
	 * Created in instantiateRecyclerViewAdapter; canPurchaseAllTracks and
	 * trackClickController.getAdapterItem read it, so both need the adapter to have been built
	 * first.
	 */
	TrackAdapterItem<Track> trackAdapterItem;
	private AlbumAdapterItem albumAdapterItem;

	@Override
	public void onRestoreParam(@NonNull Bundle bundle) {
		super.onRestoreParam(bundle);
		this.albumId = bundle.getString("albumId");
		// Only overwritten when the key is present, so without it any earlier trackId value is
		// kept.
		if (bundle.containsKey("trackId")) {
			this.trackId = bundle.getString("trackId");
		}
	}

	@Nullable
	@Override
	public ListMetadata onCreateListMetadata() {
		return new ListMetadataImpl("album", this.albumId);
	}

	@Nullable
	@Override
	public RequestController<AlbumEndResponse> onCreateRequestController(@NonNull DataHolder<AlbumEndResponse> dataHolder) {
		return new ApiRequestController<AlbumEndResponse>(dataHolder) {
			@NonNull
			@Override
			public RequestParam getRequestParam() {
				return new SimpleRequestParam(AlbumDetailModelViewController.this.mFragment) {
					@Override
					public ApiRaw getApiParam(boolean isRefresh) {
						return ApiRaw.GET_ALBUM_END;
					}

					@Override
					public Object[] getApiPathArgs(boolean isRefresh) {
						// With no album id there are no path arguments to fill into the album
						// request.
						return TextUtils.isEmpty(albumId) ? null : new String[] {
								albumId
						};
					}
				};
			}

			@Nullable
			@Override
			public RequestCallback<AlbumEndResponse> instantiateRequestCallback(@NonNull DataHolder<AlbumEndResponse> dataHolder) {
				return new DefaultRequestCallback() {
					@Override
					public void dispatchOnSuccess(boolean isRefresh, @Nullable AlbumEndResponse response) {
						// A null response or result returns before super.dispatchOnSuccess, so the
						// base callback never sees an empty response.
						AlbumEnd result = response == null ? null : response.result;
						if (result == null) {
							return;
						}

						Album album = result.album;
						if (album != null) {
							albumId = album.id;
						}

						// Runs before the base callback so the tracks already carry their album
						// and highlight flags when the list is rebuilt from the data holder.
						assignAlbumToTracks(result);
						super.dispatchOnSuccess(isRefresh, response);

						// Scrolling only makes sense when the adapter has rows and a target track
						// id is still pending.
						if (!isEmptyAdapter() && !TextUtils.isEmpty(trackId)) {
							scrollToHighlightedTrack();
						}
					}

					private void assignAlbumToTracks(AlbumEnd result) {
						Album album = result.album;
						if (album == null) {
							return;
						}

						List<AlbumDiscTrack> discTrackList = result.discTrackList;
						if (discTrackList == null || discTrackList.isEmpty()) {
							return;
						}

						// Copies trackId into a local, so every track in this pass is compared
						// against the same id.
						final String highlightTrackId = trackId;
						final boolean shouldBeHighlight =  !TextUtils.isEmpty(highlightTrackId);
						boolean highlightedResultAssigned = false;
						int discSize = discTrackList.size();
						for (int i = 0; i < discSize; i++) {
							AlbumDiscTrack track = discTrackList.get(i);
							List<Track> trackList = track == null ? null : track.trackList;
							if (trackList == null || trackList.size() == 0) {
								continue;
							}

							for (Track discTrack : trackList) {
								discTrack.album = album;

								// Without a target id the highlight flags are left untouched; with
								// one, every track is set, so only the matching tracks end up
								// highlighted and the others are cleared.
								if (shouldBeHighlight) {
									boolean match = highlightTrackId.equals(discTrack.id);
									discTrack.setHighlight(match);

									if (!highlightedResultAssigned && match) {
										highlightedResultAssigned = true;
									}
								}
							}
						}

						// Computed from the items trackAdapterItem holds at this point, through
						// canPurchaseAllTracks.
						album.setCanPurchaseAllTracks(canPurchaseAllTracks());
					}

					private void scrollToHighlightedTrack() {
						// Posted to a handler instead of run inline, with a FragmentResponsable
						// built from the fragment, so the scroll happens after the current success
						// dispatch and the adapter update have finished.
						MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
							@Override
							public void run() {
								if (mLayerViewLayout != null && !TextUtils.isEmpty(trackId)) {
									final Pair<Integer, Track> match = findTrackPosition(trackId);
									// findTrackPosition returns -2 as its position when no row
									// matches, so this check skips the scroll in that case.
									if (match.first > -2) {
										// The listener is registered before scrolling so that it
										// sees the end of this very scroll; it removes itself in
										// onStopScroll, so the selection is applied once.
										mLayerViewLayout.addOnScrollStateListener(new LayerViewLayout.OnScrollStateListener() {
											@Override
											public void onStartScroll(LayerViewLayout layerViewLayout, boolean immediately) {
											}

											@Override
											public void onStopScroll(LayerViewLayout layerViewLayout, boolean immediately) {
												layerViewLayout.removeOnScrollStateListener(this);

												// The clear handlers are installed before the row is
												// marked selected, so the first later touch or click
												// undoes the selection.
												restoreOnInteraction(match.second);

												match.second.setSelect(true);
												notifyAdapterDataSetChanged();
											}
										});

										mLayerViewLayout.scrollToRecyclerViewPosition(match.first);
									}
								}
							}
						}, new FragmentResponsable(AlbumDetailModelViewController.this.mFragment));
					}

					private Pair<Integer, Track> findTrackPosition(String targetId) {
						// Positions are indexes into the adapter's full item list, which can also
						// hold rows that are not tracks, so every row is type-checked and only
						// Track ids are compared.
						List<?> items = mRecyclerViewAdapter == null ? null : mRecyclerViewAdapter.getItemList();
						final int size = items == null ? 0 : items.size();

						for (int i = 0; i < size; i++) {
							Object item = items.get(i);
							if (item instanceof Track) {
								Track track = (Track) item;
								if (targetId.equals(track.id)) {
									return new Pair<>(i, track);
								}
							}
						}

						return new Pair<>(-2, null);
					}

					private void restoreOnInteraction(final Track track) {
						if (mLayerViewLayout != null) {
							// One-shot listener: it unregisters itself on the first touch and
							// returns false, so the touch still reaches the views normally.
							mLayerViewLayout.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (mLayerViewLayout != null) {
										mLayerViewLayout.setOnTouchListener(null);
									}

									clearSelection(track);

									return false;
								}
							});
						}

						// Replaces trackClickController's listener until the first click, which
						// removes it again and clears the selection.
						trackClickController.setOnClickEventListener(new BasicClickEventController.OnClickEventListener() {
							@Override
							public void onDispatchClick(View sender, int viewId, int subItemIndex, boolean isSubView) {
								trackClickController.setOnClickEventListener(null);

								clearSelection(track);
							}
						});
					}

					private void clearSelection(Track track) {
						track.setSelect(false);
						notifyAdapterDataSetChanged();

						// Nulling trackId stops later responses and the scroll runnable from
						// highlighting or scrolling to this track again.
						trackId = null;
					}
				};
			}
		};
	}

	@NonNull
	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable View containerView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
	}

	@Nullable
	@Override
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
		// Track rows come from trackDataHolder and recommended album rows from albumDataHolder,
		// each with its own click controller.
		trackAdapterItem = new TrackAdapterItem<>(mFragment, trackDataHolder, trackClickController);
		albumAdapterItem = new AlbumAdapterItem(mFragment, albumDataHolder, albumClickController);
		return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
				trackAdapterItem, albumAdapterItem
		}, this);
	}

	@Nullable
	@Override
	public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
		return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
	}

	@NonNull
	@Override
	public View[] getLayers(@NonNull Context context) {
		AlbumEnd result = ModelHelper.getResult(mDataHolder);
		// Without album data only the decorator and info bar are layered.
		if (result == null || result.album == null) {
			return new View[] {
					decoratorLayout, infoBarLayout
			};
		}

		// A mission stamp takes precedence over ticket banners. The banner is created once and
		// then reused, so its display analytics event is sent only when the view is first built.
		if (result != null && result.missionStamp != null) {
			if (missionStampBannerView == null) {
				AnalysisManager.event("v3_AlbumEnd", "v3_DisplayStampBanner", result.album.title);

				missionStampBannerView = new MissionStampBannerView(mFragment);
				missionStampBannerView.setTag(R.id.tag_model, result.missionStamp);
				missionStampBannerView.setOnClickListener(missionStampClickController);
			}

			return new View[] {
					decoratorLayout, missionStampBannerView, infoBarLayout
			};
		}

		if (result != null && result.lineTicketInfoList != null && result.lineTicketInfoList.size() > 0) {
			if (ticketBannerView == null) {
				AnalysisManager.event("v3_AlbumEnd", "v3_DisplayTicketBanner");

				ticketBannerView = new TicketBannerView(mFragment);
				// Only the first ticket info in the list is bound to the banner.
				ticketBannerView.setTag(R.id.tag_model, result.lineTicketInfoList.itemList.get(0));
				ticketBannerView.setOnClickListener(ticketClickController);
			}

			return new View[] {
					decoratorLayout, ticketBannerView, infoBarLayout
			};
		}

		return new View[] {
				decoratorLayout, infoBarLayout
		};
	}

	@Override
	protected Object inflateObject(@NonNull InflateType type, @NonNull View parent, AlbumEndResponse response) {
		// A null response yields no view for any inflate type.
		if (response == null) {
			return null;
		}

		switch (type) {
			case TOOLBAR:
				// Each header view is created on first request and cached; toolbar, decorator and
				// info bar clicks all go through trackClickController, which switches on the view
				// id.
				if (toolbarLayout == null) {
					toolbarLayout = new GeneralToolbarLayout(mContext);
					toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_IMAGE);
					ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, trackClickController);
					ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_menu02_normal, trackClickController);
				}
				return toolbarLayout;

			case DECORATOR:
				if (decoratorLayout == null) {
					decoratorLayout = new ImageDecoratorLayout(mContext,
							ImageDecoratorLayout.Type.BG_TITLE_DESC_PUR_BTN_BANNER,
							ImageDecoratorLayout.GradientType.NORMAL,
							ImageDecoratorLayout.ImageScaleType.FIT_CENTER,
							ImageDecoratorLayout.ScrollType.PARALLAX);
					decoratorLayout.applyOnClickListener(trackClickController);
				}
				return decoratorLayout;

			case INFOBAR:
				if (infoBarLayout == null) {
					infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.EXTRAINFO_OFFLINE_SHUFFLE);
					infoBarLayout.applyOnClickListener(trackClickController);
				}
				return infoBarLayout;
		}

		return null;
	}

	@Override
	public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
		super.onBindBasicClickEventController(clickEventController);

		AnalysisManager.ScreenName screenName = getScreenName();
		// screenId stays null when no screen name is set, and every analytics event below is built
		// with that value.
		String screenId = screenName == null ? null : screenName.name;

		clickEventController.prepareShuffleEvent(R.id.infobar_right_btn, false, new AnalysisManager.Event(screenId, "v3_Shuffle", new AnalysisManager.ParameterModel() {
			@Nullable
			@Override
			public HashMap<String, String> getParameterMap() {
				// albumId is read when the map is requested, not when the event is prepared, so it
				// reflects the id from the latest response.
				final HashMap<String, String> object = new HashMap<>();
				object.put("albumId", albumId);
				return object;
			}
		}));
		clickEventController.prepareCacheDownloadEvent(R.id.infobar_right_extra_btn, screenId);

		clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_ALBUM_TRACK_FAVORITE, new AnalysisManager.Event(screenId, "v3_SongMenu"));
		clickEventController.prepareToolbarMenuEvent(R.id.toolbar_right_image_btn, MenuDialogFragment.MenuType.TYPE_ALBUM_FAVORITE, new AnalysisManager.Event(screenId, "v3_AlbumMenu"), "v3_AlbumMenu");

		// The album and mission-stamp controllers are bound to the fragment and the adapter
		// created for this screen.
		albumClickController.prepare(mFragment, mRecyclerViewAdapter);
		albumClickController.prepareViewMode(this);
		albumClickController.prepareSeparateItemEvent(R.id.separate_layout, new AnalysisManager.Event(screenId, "v3_YouMayMore"));

		missionStampClickController.prepare(mFragment, mRecyclerViewAdapter);
		missionStampClickController.prepareViewMode(this);
	}

	/**
	 * Drops the mission stamp from the cached result and removes its banner layer, so getLayers
	 * and updateBannerColors fall back to the ticket banner or the plain header. Both the banner
	 * view and mLayerViewLayout are dereferenced whenever the result still has a stamp.
	 */
	final void refreshSelectableItems() {
		AlbumEnd result = ModelHelper.getResult(mDataHolder);
		if (result == null || result.album == null) {
			return;
		}

		if (result.missionStamp != null) {
			result.missionStamp = null;

			mLayerViewLayout.removeLayerView(missionStampBannerView);
			missionStampBannerView.removeAllViews();
			missionStampBannerView = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Banners are built lazily, so either may be null here.
		if (missionStampBannerView != null) {
			missionStampBannerView.destroyView();
		}

		if (ticketBannerView != null) {
			ticketBannerView.destroyView();
		}
	}

	@Override
	public boolean isSupportDominantColor() {
		return true;
	}

	@Nullable
	@Override
	public String getDominantColor() {
		AlbumEnd result = ModelHelper.getResult(mDataHolder);
		Album album = result == null ? null : result.album;

		// Null when there is no album or image; the album image's dominant color string is
		// returned otherwise.
		return album == null || album.image == null ? null : album.image.dominantColor;
	}

	@Override
	public void notifyAdapterDataSetChanged() {
		super.notifyAdapterDataSetChanged();

		// Every adapter refresh also rebinds the visible banner, passing no font color type.
		updateBannerColors(null);
	}

	@Override
	public void dispatchDominantColorChanged(int color, @NonNull String colorInHex, @NonNull FontColorType fontColorType) {
		super.dispatchDominantColorChanged(color, colorInHex, fontColorType);

		updateBannerColors(fontColorType);
	}

	/**
	 * Uses the same stamp-over-ticket precedence as getLayers and only rebinds a banner view that
	 * has already been created.
	 */
	private void updateBannerColors(FontColorType fontColorType) {
		AlbumEnd result = ModelHelper.getResult(mDataHolder);
		Album album = result == null ? null : result.album;

		if (album == null) {
			return;
		}

		if (result.missionStamp != null && missionStampBannerView != null) {
			missionStampBannerView.bindModel(result.missionStamp);
			missionStampBannerView.bindDominantColor(fontColorType);

		} else if (result.lineTicketInfoList != null && result.lineTicketInfoList.size() > 0 && ticketBannerView != null) {
			ticketBannerView.bindModel(result.lineTicketInfoList.itemList.get(0));
			ticketBannerView.bindDominantColor(fontColorType);
		}
	}

	@Override
	public void notifyDecoratorDataSetChanged() {
		super.notifyDecoratorDataSetChanged();

		AlbumEnd result = ModelHelper.getResult(mDataHolder);
		Album album = result == null ? null : result.album;
		if (album == null || decoratorLayout == null) {
			return;
		}

		// The decorator shows the artist names as its description and the favorite count as its
		// button text, with the button selected when the album is favorited.
		decoratorLayout.setDescription(ModelHelper.getAllArtistName(album.artistList));

		String description = MessageUtils.numberFormat(album.favoriteCount);
		decoratorLayout.setButtonText(description);
		decoratorLayout.setButtonSelected(album.favorited);

		View purchaseInfo = decoratorLayout.getPurchaseInfo();
		if (purchaseInfo != null) {
			purchaseInfo.setSelected(album.purchased);
			// A purchased album shows the purchase info as selected and makes it non-clickable; an
			// unpurchased one leaves it clickable for the purchase flow.
			purchaseInfo.setClickable(!album.purchased);
			ViewHelper.decoratePurchaseInfoBadge(ViewHelper.PurchaseInfoType.IMAGE_DECORATOR, album, decoratorLayout.getPurchaseInfo());
		}
	}

	@Override
	public void notifyInfoBarDataSetChanged() {
		super.notifyInfoBarDataSetChanged();

		AlbumEnd result = ModelHelper.getResult(mDataHolder);
		Album album = result == null ? null : result.album;
		if (album == null) {
			return;
		}

		if (infoBarLayout != null) {
			// The purchase-only label is shown only for purchase-only albums whose purchase price
			// is not -2.
			if (album.isPurchaseOnly() && album.getPurchasePrice() != -2) {
				infoBarLayout.setLeftExtraInfo(ResourceHelper.getString(R.string.tag_purchase_only), getPurchasedBadgeResId());
			}
		}
	}

	private int getPurchasedBadgeResId() {
		// Color.parseColor throws on a string it cannot parse, so this relies on the album image
		// having a valid dominant color. Only Type04 selects the alternate badge.
		FontColorType fontColorType = FontColorType.parseColor(Color.parseColor(getDominantColor()));
		switch (fontColorType) {
			case Type04:
				return R.drawable.ic_purchased_badge_03;
			default:
				return R.drawable.ic_purchased_badge_02;
		}
	}

	@Nullable
	@Override
	public ImageView getImageView(@NonNull ImageDecorator.ImageType type) {
		if (decoratorLayout == null) {
			return null;
		}

		return decoratorLayout.getImageView(type);
	}

	@NonNull
	@Override
	public ImageParam.Type getBaseImageType(@NonNull ImageDecorator.ImageType imageType) {
		switch (imageType) {
			case BACKGROUND:
				// The background uses the large album image type; every other image type is
				// handled by the base class.
				return ImageParam.Type.ALBUM_LARGE;
		}

		return super.getBaseImageType(imageType);
	}

	@Nullable
	@Override
	public String getImageUrl(@NonNull ImageDecorator.ImageType imageType, @NonNull ImageView imageView) {
		switch (imageType) {
			case BACKGROUND:
			case THUMBNAIL: {
				AlbumEnd result = ModelHelper.getResult(mDataHolder);
				Album album = result == null ? null : result.album;
				Image src = album == null ? null : album.image;
				// Background and thumbnail both load the album image, with a URL built for the
				// ImageView's layout width.
				return src == null ? null : src.getObsUrl(ViewUtils.getLayoutParamsWidth(imageView));
			}
		}

		return null;
	}

	@Override
	protected String getTitle(@NonNull TitleType type) {
		AlbumEnd result = ModelHelper.getResult(mDataHolder);
		Album album = result == null ? null : result.album;

		switch (type) {
			case TOOLBAR:
			case DECORATOR:
				return album == null ? null : album.title;

			case INFOBAR:
				if (album == null) {
					return null;
				}

				// With an empty release string only the track count is shown; otherwise the
				// release text and track count are combined into one string.
				if (TextUtils.isEmpty(album.getReleased())) {
					return ResourceHelper.getFormattedTrackCount(album.trackCount);
				} else {
					return ResourceHelper.getFormattedTextWithTrackCount(album.getReleased(), album.trackCount);
				}
		}

		return null;
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		// trackClickController serves as the screen's main controller, covering toolbar, header
		// and track row clicks.
		return trackClickController;
	}

	@Override
	public void showEmptyView() {
		setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
	}

	@Override
	public boolean isSupportBackKey() {
		return true;
	}

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener() {
		// The listener returns false for every back key event.
		return backKeyListener;
	}

	@Override
	public boolean shouldRequestApiOnStart() {
		return true;
	}

	/**
	 * A favorite change re-requests the album as a refresh; a successful purchase that came with a
	 * mission-stamp view, or a successful mission-stamp event, removes the stamp banner.
	 */
	final MenuDialogFragment.OnEventListener menuEventListener = new MenuDialogFragment.OnEventListener() {
		@Override
		public void onEvent(EventType event) {
			switch (event) {
				case FAVORITE_EVENT:
					requestApi(true);
					break;

				case PURCHASE_EVENT:
					if (!event.isSuccess()) {  // purchase failed or cancelled
						return;
					}
					Object obj = event.getEventObject();
					if (obj instanceof CoinUse) {
						CoinUse coinUse = (CoinUse) obj;
						if (coinUse.missionStampView != null) {
							refreshSelectableItems();
						}
					}
					break;

				case MISSION_STAMP_EVENT:
					if (event.isSuccess()) {
						refreshSelectableItems();
					}
					break;

			}
		}
	};

	/**
	 * True only for a purchased album, which makes the purchase-info click stop before starting a
	 * purchase; the result is dereferenced without a null check.
	 */
	final boolean showEditModeToolTip() {
		AlbumEnd result = ModelHelper.getResult(mDataHolder);

		if (result.album != null && result.album.purchased) {
			return true;
		}

		return false;
	}

	private final BackKeyListener backKeyListener = new BackKeyListener() {
		@Override
		public boolean OnBackKeyEvent() {
			return false;
		}
	};

	/**
	 * Handles taps on the mission-stamp banner, whose tag model is the response's mission stamp.
	 */
	private final BasicClickEventController<MissionStamp> missionStampClickController = new BasicClickEventController.SimpleBasicClickEventController<MissionStamp>() {
		@Override
		public void onOtherwiseClick(View sender, int viewId, int position, MissionStamp model, boolean isAbuse) {
			super.onOtherwiseClick(sender, viewId, position, model, isAbuse);
			if (isAbuse) {
				return;
			}

			AlbumEnd result = ModelHelper.getResult(AlbumDetailModelViewController.this.mDataHolder);
			if (result != null && result.album != null) {
				// The selection event is logged before the schemeUrl check, so taps on a stamp
				// without a scheme URL are still counted.
				AnalysisManager.event("v3_AlbumEnd", "v3_SelectStampBanner", result.album.title);
			}

			if (TextUtils.isEmpty(model.schemeUrl)) {
				return;
			}

			// The end date is shown as an underlined span beneath the mission title.
			Spannable span = TextDecoratorHelper.getUnderline(ResourceHelper.getString(R.string.stamp_date, model.endDate));
			NewFeatureDialogFragment newFeatureDialog = new NewFeatureDialogFragment.Builder()
					.setFeatureType(NewFeatureDialogFragment.FeatureType.MISSION_STAMP)
					.setText(model.missionTitle, span, model.description)
					.setImage(model.popupImage)
					.setImageType(ImageUrlBuilder.Type.MISSION_STAMP)
					.create();
			FragmentActivity activity = AlbumDetailModelViewController.this.getActivity();
			// The dialog is shown only while the controller still has an activity.
			if (activity != null) {
				newFeatureDialog.show(activity);
			}
		}
	};

	private final BasicClickEventController<LineTicketInfo> ticketClickController = new BasicClickEventController.SimpleBasicClickEventController<LineTicketInfo>() {
		@Override
		public void onOtherwiseClick(View sender, int viewId, int position, LineTicketInfo model, boolean isAbuse) {
			super.onOtherwiseClick(sender, viewId, position, model, isAbuse);
			if (isAbuse) {
				return;
			}

			// Logged before the URL check, so taps with an empty landing URL are still counted.
			AnalysisManager.event("v3_AlbumEnd", "v3_SelectTicketBanner");

			if (TextUtils.isEmpty(model.landUrl)) {
				return;
			}

			FragmentMoveHelper.move(AlbumDetailModelViewController.this.getActivity(), Uri.parse(model.landUrl));
		}
	};

	/**
	 * Flattens the discs into one list of track rows. For example, two discs with 3 and 2 tracks
	 * give 7 rows: separator, 3 tracks, separator, 2 tracks. A single disc gives no separators.
	 * Each track's viewType is set on the response's own objects.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
		@Nullable
		@Override
		public List<Track> getDisplayList() {
			AlbumEnd result = ModelHelper.getResult(mDataHolder);
			if (result == null || result.album == null) {
				return null;
			}

			List<AlbumDiscTrack> discTrackList = result == null ? null : result.discTrackList;
			if (discTrackList == null) {
				return null;
			}

			List<Track> itemList = new ArrayList<>();
			int discCount = discTrackList.size();
			boolean isMulti = discCount > 1;
			boolean isPurchased = result.album.purchased;

			for (int i = 0; i < discCount; i++) {
				AlbumDiscTrack track = discTrackList.get(i);
				// The separator is added before the empty-list check, so a disc with no tracks
				// still gets a heading row.
				if (isMulti) {
					// CD number separator
					Track discSeparator = new Track(true);
					discSeparator.title = MessageUtils.format(ResourceHelper.getString(R.string.album_info_cd_label), track.discNumber);
					discSeparator.viewType = 11;
					itemList.add(discSeparator);
				}

				List<Track> trackList = track.trackList;
				if (trackList == null || trackList.isEmpty()) {
					continue;
				}

				for (Track subTrack : trackList) {
					// Every row's view type depends on whether the album is purchased: 14 when it
					// is, 0 otherwise.
					subTrack.viewType = isPurchased ? 14 : 0;
					itemList.add(subTrack);
				}
			}

			return itemList;
		}
	};

	/**
	 * Dispatches clicks by view id: purchase info, the favorite button on the decorator, and by
	 * default a tap on a track row.
	 */
	private final BasicClickEventController<Track> trackClickController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
		@Override
		public void onOtherwiseClick(View sender, int viewId, int position, Track track, boolean isAbuse) {
			if (isAbuse) {
				return;
			}

			AlbumEnd result = ModelHelper.getResult(AlbumDetailModelViewController.this.mDataHolder);
			final Album album = result == null ? null : result.album;
			if (album == null) {
				return;
			}

			AnalysisManager.ScreenName screenName = AlbumDetailModelViewController.this.getScreenName();
			String screenId = screenName == null ? null : screenName.name;
			switch (viewId) {
				case R.id.purchase_info:
					AnalysisManager.event("v3_AlbumEnd", "v3_PurchaseAlbum");

					// A purchased album ends the click here, after the purchase analytics event is
					// logged.
					if (showEditModeToolTip()) {
						return;
					}

					PurchasedMusicManager.purchaseItem(AlbumDetailModelViewController.this.getActivity(), album, true, new CoinManager.CoinPurchaseListener() {
						@Override
						public void onSuccess(@NonNull CoinUse result) {
							// Only a successful purchase that returns a mission-stamp view removes
							// the stamp banner; failures are ignored.
							if (result.success && result.missionStampView != null) {
								refreshSelectableItems();
							}
						}

						@Override
						public void onFail(Exception exception) {

						}
					}, null);
					break;

				case R.id.decorator_button:
					AnalysisManager.event(screenId, album.favorited ? "v3_UnfavoriteAlbum" : "v3_FavoriteAlbum");

					// The API is chosen before toggleFavorite flips the flag: a favorited album
					// sends a delete request and an unfavorited one sends a post.
					final ApiRaw apiParam = album.favorited ? ApiRaw.DELETE_FAVORITE_ALBUM_ID : ApiRaw.POST_FAVORITE_ALBUM_ID;
					// Optimistic update: a count of 10 on an unfavorited album becomes 11 and
					// favorited at once, and either failure callback toggles it back to 10.
					toggleFavorite(album);
					FavoriteHelper.performFavorite(AlbumDetailModelViewController.this.mFragment, apiParam, album.id, new FavoriteHelper.OnResult() {
						public void onFavoriteResult(Boolean aBoolean) {
						}

						@Override
						public void onSuccess(Object o) {
							onFavoriteResult((Boolean) o);
						}

						@Override
						public void onOfflineSave() {
						}

						@Override
						public void onApiFailed(Throwable throwable) {
							toggleFavorite(album);
						}

						@Override
						public void onFailed(Throwable throwable) {
							toggleFavorite(album);
						}

						@Override
						public boolean isShowToastWhenFailed() {
							return true;
						}
					}, false);
					break;

				default:
					// Null rows and disc separator rows, whose viewType is 11, do not start
					// playback.
					if (track == null || track.viewType == 11) {
						return;
					}

					AnalysisManager.event(screenId, "v3_SelectSong", track);

					requestPlay(false, false, track, null, null);
					break;
			}
		}

		// Flips the favorited flag, moves favoriteCount by one in the matching direction, then
		// redraws the decorator and reapplies the dominant color.
		private void toggleFavorite(Album album) {
			album.favorited = !album.favorited;

			if (album.favorited) {
				album.favoriteCount++;
			} else {
				album.favoriteCount--;
			}

			AlbumDetailModelViewController.this.notifyDecoratorDataSetChanged();
			AlbumDetailModelViewController.this.notifyDominantColorChanged();
		}

		@Override
		public Track getTrack(int viewType, Track track) {
			return track;
		}

		@Override
		public Album getAlbum(int viewType, Track track) {
			// A track carries the album set in assignAlbumToTracks; without a track, the
			// response's album is used, which requires a loaded result.
			if (track != null) {
				return track.album;
			}

			return ModelHelper.getResult(AlbumDetailModelViewController.this.mDataHolder).album;
		}

		@Override
		public Image getImage(int viewType, Track track) {
			// Expects a non-null track, since its album field is read directly.
			return track.album == null ? null : track.album.image;
		}

		@Override
		public List<Artist> getArtistList(int viewType, Track track) {
			return track == null ? null : track.artistList == null ? null : track.artistList;
		}

		@Override
		public BasicClickEventController.ContainerType getContainerType() {
			return BasicClickEventController.ContainerType.ALBUM;
		}

		@Override
		public boolean checkMissionStamp() {
			AlbumEnd result = ModelHelper.getResult(AlbumDetailModelViewController.this.mDataHolder);
			// True while the cached response still has a mission stamp, which
			// refreshSelectableItems clears.
			return result != null && result.missionStamp != null;
		}

		@Override
		public MenuDialogFragment.OnEventListener getOnEventListener() {
			return menuEventListener;
		}

		@Override
		public AbstractAdapterItem<Track> getAdapterItem() {
			return trackAdapterItem;
		}
	};

	/**
	 * Builds the recommendation rows: one separator album carrying the section title, then each
	 * recommended album. Four recommendations give five rows; none gives null.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<Album> albumDataHolder = new SimpleAdapterDataHolder<Album>() {
		@Nullable
		@Override
		public List<Album> getDisplayList() {
			AlbumEnd result = ModelHelper.getResult(mDataHolder);
			if (result == null) {
				return null;
			}

			MoreList<Album> albums = result.recommendationAlbumList;
			if (albums == null || albums.size() <= 0) {
				return null;
			}

			List<Album> items = new ArrayList<>();

			Album separator = new Album(true);
			separator.viewType = 13;
			separator.tag = new SeparateTagModel(ResourceHelper.getString(R.string.title_youmayalsolike));
			items.add(separator);

			for (Album album : albums.itemList) {
				album.viewType = 3;
				items.add(album);
			}

			return items;
		}
	};

	private final BasicClickEventController.SimpleBasicClickEventController<Album> albumClickController = new BasicClickEventController.SimpleBasicClickEventController<Album>() {
		@Override
		public void onSeparatorClick(int viewId, Album model) {
			super.onSeparatorClick(viewId, model);

			AlbumEnd result = ModelHelper.getResult(AlbumDetailModelViewController.this.mDataHolder);
			Album album = result == null ? null : result.album;
			if (album == null) {
				return;
			}

			if (TextUtils.isEmpty(album.id)) {
				return;
			}

			AlbumRecommendationListFragment.startFragment(AlbumDetailModelViewController.this.getActivity(), album.id, AlbumDetailModelViewController.this.getDominantColor());
		}

		@Override
		public void onOtherwiseClick(View sender, int viewId, int position, Album model, boolean isAbuse) {
			super.onOtherwiseClick(sender, viewId, position, model, isAbuse);
			if (isAbuse) {
				return;
			}

			AnalysisManager.ScreenName screenName = AlbumDetailModelViewController.this.getScreenName();
			AnalysisManager.event(screenName == null ? null : screenName.name, "v3_SelectAlbum", model);

			// Opens another album detail screen for the tapped recommendation, with no track id to
			// highlight.
			AlbumDetailFragment.startFragment(AlbumDetailModelViewController.this.getActivity(), model.id, null,
					new AnalysisManager.ScreenName("v3_AlbumEnd"));
		}

		@Override
		public AbstractAdapterItem<Album> getAdapterItem() {
			return albumAdapterItem;
		}
	};

	/**
	 * False for a null or empty list, or as soon as any track is streaming-only; null entries are
	 * skipped. Three downloadable tracks give true, while adding one streaming-only track gives
	 * false.
	 */
	private boolean canPurchaseAllTracks() {
		List<Track> trackList = trackAdapterItem.getItemList();
		if (trackList == null || trackList.isEmpty()) {
			return false;
		}

		for (Track track : trackList) {
			if (track == null) {
				continue;
			}

			if (track.getDisplayType() == DisplayType.STREAMING_ONLY) {
				return false;
			}
		}

		return true;
	}
}
