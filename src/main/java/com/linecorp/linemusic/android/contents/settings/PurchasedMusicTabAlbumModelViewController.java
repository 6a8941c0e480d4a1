/*
 * Shows the user's purchased albums as a two-column paged grid, with an info bar and click
 * handling. The request controller loads GET_PURCHASED_ALBUMS into mDataHolder, and later pages
 * are appended there. albumDataHolder reads that holder's result list for the album item. The
 * more-loading footer requests further pages while the holder still reports more. inflateObject
 * builds the info bar once, and getLayers returns it. The click controller handles two cases: the
 * info bar's right button downloads the tracks of all purchased albums, and any other click opens
 * the chosen album's end screen.
 */
package com.linecorp.linemusic.android.contents.settings;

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
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.GeneralFragment;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;
import com.linecorp.linemusic.android.model.track.TrackMoreListResponse;

import java.util.List;

/**
 * Album tab content, created by PurchasedMusicTabFragment when its content type is
 * CONTENT_TYPE_ALBUM.
 */
public class PurchasedMusicTabAlbumModelViewController extends AbstractTabModelViewController<AlbumListResponse> {

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Nullable
    @Override
    public RequestController<AlbumListResponse> onCreateRequestController(@NonNull DataHolder<AlbumListResponse> dataHolder) {
        return new ApiRequestController<AlbumListResponse>(dataHolder) {

            @NonNull
            @Override
            public RequestParam getRequestParam() {
                // Every page, first or later, asks for the same API, and isMoreable marks the
                // request as pageable.
                return new SimpleRequestParam(mFragment) {

                    @Override
                    public ApiRaw getApiParam(final boolean firstPage) {
                        return ApiRaw.GET_PURCHASED_ALBUMS;
                    }

                    @Override
                    public boolean isMoreable() {
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<AlbumListResponse> instantiateRequestCallback(@NonNull DataHolder<AlbumListResponse> diffDataHolder) {
                return new DefaultRequestCallback() {

                    @Override
                    public void onResponse(final boolean entireLoad, @Nullable final AlbumListResponse response) {
                        super.onResponse(entireLoad, response);

                        // Only later pages are merged into the holder, so each more-load appends
                        // the new page to the albums already shown.
                        if (!entireLoad) {
                            ModelHelper.merge(mDataHolder, response);
                        }
                    }

                    @Override
                    public void dispatchOnSuccess(final boolean entireLoad, @Nullable final AlbumListResponse response) {
                        super.dispatchOnSuccess(entireLoad, response);
                    }

                    @Override
                    public void dispatchOnFail(final boolean entireLoad, @NonNull final Exception exception) {
                        // Only a failed later page resets the more-loading footer; a failed first
                        // page leaves it alone.
                        if (!entireLoad) {
                            // The footer listener is assigned in instantiateRecyclerViewAdapter,
                            // so this relies on the adapter having been built before any later
                            // page can fail.
                            moreLoadingListener.handleResponse(exception);
                        }
                        super.dispatchOnFail(entireLoad, exception);
                    }
                };
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(final LayoutInflater inflater, @Nullable final View view, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context) {
        // Assigned here rather than at field initialization, so it stays null until the adapter is
        // created; dispatchOnFail also reads it.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {

            @Override
            public boolean isMoreable() {
                // Both conditions must hold, so the footer stops asking once the loaded result no
                // longer reports more pages, even if the base listener would continue.
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();

                // The base dispatch runs first, then another page is requested; responses that
                // arrive with entireLoad false are appended by onResponse.
                requestApi(false);
            }
        };
        // The album item reads its rows from albumDataHolder and sends its clicks to
        // clickEventController, the same controller the info bar uses.
        albumAdapterItem = new AlbumAdapterItem(mFragment, albumDataHolder, clickEventController);

        // Album rows come first and the more-loading footer last; this controller is passed as the
        // adapter's third argument.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{ albumAdapterItem, new MoreLoadingAdapterItem(moreLoadingListener) }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context) {
        // Two albums per row.
        return new GridLayoutManager(context, 2);
    }

    @Override
    public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_PURCHASED_MUSIC_ALBUM, null));
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull final Context context) {
        return new View[]{
                infoBarLayout
        };
    }

    @Override
    public CharSequence getTitle(@NonNull final TitleType titleType) {
        switch (titleType) {
            case INFOBAR: {
                // While no result has been loaded the info bar title is null; otherwise it is
                // built from the server's totalCount, not from the number of albums loaded so far.
                final MoreList moreList = ModelHelper.getResult(mDataHolder);
                return moreList != null ? ResourceHelper.getBasicInfoLayerAlbum(moreList.totalCount) : null;
            }
        }

        return null;
    }

    @Override
    protected Object inflateObject(@NonNull final InflateType inflateType, @NonNull final View view, @Nullable final AlbumListResponse response) {
        // With no response, or an empty album list, nothing is inflated, so an empty purchase list
        // gets no info bar.
        if (response == null || response.result == null || response.result.itemList == null || response.result.itemList.size() <= 0) {
            return null;
        }

        switch (inflateType) {
            case INFOBAR: {
                // The info bar is built on the first non-empty response and reused afterwards, so
                // the listener and save icon are applied only once.
                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    // Button taps go to clickEventController, whose infobar_right_btn case starts
                    // the download of all purchased tracks.
                    infoBarLayout.applyOnClickListener(clickEventController);
                    infoBarLayout.rightButton.setImageResource(R.drawable.tool_ic_save);
                }

                return infoBarLayout;
            }
        }

        return null;
    }

    @Override
    public void onRestoreParam(@NonNull final Bundle savedBundle) {
        // Only the analytics category is set, from the screen name, so later sendEvent calls are
        // filed under this screen.
        final AnalysisManager.ScreenName screenName = getScreenName();
        analysisHelper.setCategory(screenName);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public boolean shouldRequestApiOnPageSelected() {
        // Each time this tab is selected, the API is requested again.
        return true;
    }

    /**
     * Null until inflateObject receives a non-empty response, so getLayers can return an array
     * holding null before then.
     */
    private InfoBarLayout infoBarLayout;
    private AlbumAdapterItem albumAdapterItem;
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    private final AbstractAdapterItem.AdapterDataHolder<Album> albumDataHolder = new SimpleAdapterDataHolder<Album>() {

        @Nullable
        @Override
        public List<Album> getDisplayList() {
            final MoreList moreList = ModelHelper.getResult(mDataHolder);
            // Returns null when nothing is loaded or the list is empty. Otherwise the loaded list
            // is tagged with view type 11, so after a merge it holds every page appended so far.
            return moreList != null && moreList.size() > 0 ? ModelHelper.setViewType(moreList.itemList, 11) : null;
        }
    };

    /**
     * Its category is set in onRestoreParam; both click branches send events through it.
     */
    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

    /**
     * 클릭 리스너
     */
    private BasicClickEventController.SimpleBasicClickEventController<Album> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Album>() {

        @Override
        public void onOtherwiseClick(final View view, final int id, final int position, final Album item, boolean isAbuse) {
            // Every click that reaches the default handler is routed to onAlbumClick, including
            // info bar taps.
            onAlbumClick(view, id, position, item, isAbuse);
        }

        protected void onAlbumClick(final View view, final int id, final int position, final Album item, final boolean isAbuse) {
            // Base handling runs before the isAbuse check, so it happens for every click.
            super.onOtherwiseClick(view, id, position, item, isAbuse);

            // Only clicks with isAbuse false go on to the handling below; true returns right
            // after the base handling.
            if (isAbuse) {
                return;
            }

            switch (id) {
                case R.id.infobar_right_btn: {
                    analysisHelper.sendEvent("v3_DownloadAll");

                    // 구매한 곡 리스트로 변환
                    PurchasedMusicManager.getPurchasedAllTracksInAlbums(new PurchasedMusicManager.PurchasedHistoryListener(getActivity()) {

                        // Both result overloads cast to TrackMoreListResponse and funnel into
                        // onTracksResult, so either callback path gets the same handling.
                        public void onResult(DataParam params, @Nullable Object result) {
                            onTracksResult(params, (TrackMoreListResponse)result);
                        }

                        @Override
                        public void onResult(final DataParam params, @Nullable final BaseModel result) {
                            onTracksResult(params, (TrackMoreListResponse)result);
                        }

                        public void onTracksResult(final DataParam params, @Nullable final TrackMoreListResponse trackMoreListResponse) {
                            // The parent listener sees the response before the null checks below,
                            // even when the response is null or has no list.
                            super.onResult(params, trackMoreListResponse);

                            if (trackMoreListResponse == null || trackMoreListResponse.result == null || trackMoreListResponse.result.itemList == null) {
                                return;
                            }

                            // An empty track list only shows a confirm dialog. A non-empty list
                            // downloads every returned track in one call and then shows the saved
                            // toast.
                            if (trackMoreListResponse.result.itemList.size() == 0) {
                                AlertDialogHelper.showConfirmDialog(getActivity(), null, ResourceHelper.getString(R.string.alert_message_dlremoved), true);
                            } else {
                                OfflineHelper.downloadTrack(getActivity(), mFragment, false, trackMoreListResponse.result.itemList, null, null, true, OfflineHelper.DownloadAlertMessageType.SAVE, false);
                                ToastHelper.show(R.string.toast_downloaded_save);
                            }
                        }
                    });
                    break;
                }

                default: {
                    // The selection event is sent even when item is null; only a non-null album
                    // opens its end screen, keyed by its single id and carrying the album itself.
                    analysisHelper.sendEvent("v3_SelectAlbum", item);

                    if (item != null) {
                        GeneralFragment.Parameter parameter = new GeneralFragment.Parameter(GeneralFragment.Mode.PURCHASED_ALBUM_END,
                                                                                            new String[] { item.id },
                                                                                            null,
                                                                                            item);
                        GeneralFragment.startFragment(getActivity(), parameter, new AnalysisManager.ScreenName("v3_Settings_PurchasedHistory_AlbumsEnd"));
                    }
                    break;
                }
            }
        }
    };
}
