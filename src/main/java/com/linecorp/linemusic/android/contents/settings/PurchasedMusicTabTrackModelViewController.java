/*
 * Shows the user's purchased tracks as a paged RecyclerView list with an info bar, and lets the
 * user save one track or all of them for offline play. The request controller fetches
 * GET_PURCHASED_TRACKS pages. The first page is handled by the base callback, and later pages are
 * merged into mDataHolder. The adapter data holder reads that merged result on every call. After
 * each successful load, download status is synced before the base dispatch runs. The click
 * controller is shared by the track rows and the info bar. A cache observer is registered only
 * while the tab is selected, and it reverts a track's status when its download fails.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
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
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackMoreListResponse;

import java.util.ArrayList;
import java.util.List;

public class PurchasedMusicTabTrackModelViewController extends AbstractTabModelViewController<TrackMoreListResponse>
{
    /**
     * Supplies the list shown by TrackAdapterItem. It reads mDataHolder on each call, so merged
     * next pages appear after notifyAdapterDataSetChanged. It tags every item with view type 12
     * and returns null when there is no result or item list yet.
     */
    private final AbstractAdapterItem.AdapterDataHolder adapterDataHolder = new SimpleAdapterDataHolder()
    {
        @Override
        @Nullable
        public List getDisplayList()
        {
            final MoreList result = ModelHelper.getResult(mDataHolder);
            return (null != result && null != result.itemList) ? ModelHelper.setViewTypeOfWildcardList(result.itemList, 12) : null;
        }
    };
    
    /**
     * Its category is set in onRestoreParam from the screen name. The click handler sends its
     * download events.
     */
    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();
    
    /**
     * Returns the same controller instance that the track rows and the info bar use, so every
     * click on this tab goes through one handler.
     */
    @Override
    public BasicClickEventController<?> getBasicClickEventController()
    {
        return clickEventController;
    }
    
    //--------------------------------------------------------------------------------------------------
    // Click
    //--------------------------------------------------------------------------------------------------
    private BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Track>()
    {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, Track track, boolean isAbuse)
        {
            onTrackClick(view, viewId, position, track, isAbuse);
        }
        
        protected void onTrackClick(View view, int viewId, int position, Track track, boolean isAbuse)
        {
            // The base handler runs first for every click, including repeated taps. The download
            // logic below runs only for a first tap.
            super.onOtherwiseClick(view, viewId, position, track, isAbuse);
            
            if (isAbuse) return;
            
            switch (viewId)
            {
                // Download all: it fetches the complete purchased list from PurchasedMusicManager
                // rather than using the pages loaded so far, so tracks not yet paged in are
                // included.
                case R.id.infobar_right_btn:
                {
                    analysisHelper.sendEvent("v3_DownloadAll");
                    
                    PurchasedMusicManager.getPurchasedAllTracks(new PurchasedMusicManager.PurchasedHistoryListener<TrackMoreListResponse>(getActivity())
                    {
                        @Override
                        public void onResult(DataParam param, @Nullable TrackMoreListResponse resultObj)
                        {
                            super.onResult(param, resultObj);
                            
                            // A null response, result or item list does nothing beyond the base
                            // onResult.
                            if (null != resultObj && null != resultObj.result && null != resultObj.result.itemList)
                            {
                                final List<Track> allPurchasedTracks = resultObj.result.itemList;
                                
                                // An empty full list shows the removed-track dialog, passing true
                                // where the row-level dialog passes false.
                                if (allPurchasedTracks.size() == 0)
                                {
                                    AlertDialogHelper.showConfirmDialog(getActivity(), null, ResourceHelper.getString(R.string.alert_message_dlremoved), true);
                                }
                                else
                                {
                                    // After the download request, the rows loaded in this tab are
                                    // marked downloaded from the full list, so the UI updates
                                    // without a reload. Null is passed when the tab has no result
                                    // yet.
                                    OfflineHelper.downloadTrack(getActivity(), mFragment, false, allPurchasedTracks, null, null, true, OfflineHelper.DownloadAlertMessageType.SAVE, false);
                                    
                                    final MoreList thisTabMoreList = ModelHelper.getResult(mDataHolder);
                                    PurchasedMusicManager.markPurchasedTracksAsDownloaded((null != thisTabMoreList) ? thisTabMoreList.getItemList() : null, allPurchasedTracks);
                                    
                                    ToastHelper.show(R.string.toast_downloaded_save);
                                    
                                    notifyAdapterDataSetChanged();
                                }
                            }
                        }
                    });
                    
                    break;
                }
                // Row menu button: saves just this one track, wrapped in a single-element list for
                // downloadTrack.
                case R.id.item_menu_btn:
                {
                    analysisHelper.sendEvent("v3_Download");
                    
                    if (null != track)
                    {
                        // A track that cannot be downloaded shows the removed dialog instead.
                        if (track.canDownload())
                        {
                            // Only a track whose status is NONE starts a download. Any other
                            // status shows the toast pointing to My Music instead.
                            if (track.getDownloadStatus() == CacheServiceUIManager.DownloadStatus.NONE)
                            {
                                final List<Track> tracks = new ArrayList<>();
                                tracks.add(track);
                                
                                OfflineHelper.downloadTrack(getActivity(), mFragment, false, tracks, null, null, true, OfflineHelper.DownloadAlertMessageType.SAVE, false);
                                
                                // The status is set to DOWNLOADED as soon as the request is made,
                                // not when it finishes. A second tap therefore shows the My Music
                                // toast, and onErrorTrack can later revert this status.
                                track.setDownloadStatus(CacheServiceUIManager.DownloadStatus.DOWNLOADED);
                                
                                ToastHelper.show(R.string.toast_downloaded_save);
                                
                                notifyAdapterDataSetChanged();
                            }
                            else
                            {
                                ToastHelper.show(R.string.toast_downloaded_mymusic);
                            }
                        }
                        else
                        {
                            showRemovedDialog();
                        }
                    }
                    
                    break;
                }
                // Any other view id already went through the base handler. Here it only shows the
                // removed dialog for a non-null track that cannot be downloaded.
                default:
                {
                    if (null != track && !track.canDownload())
                    {
                        showRemovedDialog();
                    }
                    break;
                }
            }
        }
        
        private void showRemovedDialog()
        {
            AlertDialogHelper.showConfirmDialog(getActivity(), null, ResourceHelper.getString(R.string.alert_message_dlremoved), false);
        }
    };
    
    /**
     * Builds the loader for this tab. The same API is used for the first and every next page, and
     * isMoreable returning true enables paging.
     */
    @Override
    @Nullable
    public RequestController<TrackMoreListResponse> onCreateRequestController(@NonNull DataHolder<TrackMoreListResponse> dataHolder)
    {
        return new ApiRequestController<TrackMoreListResponse>(dataHolder)
        {
            @NonNull
            @Override
            public RequestParam getRequestParam()
            {
                return new SimpleRequestParam(mFragment)
                {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage)
                    {
                        return ApiRaw.GET_PURCHASED_TRACKS;
                    }
                    
                    @Override
                    public boolean isMoreable()
                    {
                        return true;
                    }
                };
            }
            
            @Nullable
            @Override
            public RequestCallback<TrackMoreListResponse> instantiateRequestCallback(@NonNull DataHolder<TrackMoreListResponse> dataHolder)
            {
                return new DefaultRequestCallback()
                {
                    @Override
                    public void onResponse(boolean entireLoad, @Nullable TrackMoreListResponse tabInfoMoreListResponse)
                    {
                        super.onResponse(entireLoad, tabInfoMoreListResponse);
                        
                        // The response is merged into mDataHolder only for next pages.
                        // A first page goes through the base callback alone.
                        if (!entireLoad)
                        {
                            ModelHelper.merge(mDataHolder, tabInfoMoreListResponse);
                        }
                    }
                    
                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable TrackMoreListResponse tabInfoMoreListResponse)
                    {
                        // Download status is synced before the base success dispatch. The runnable
                        // refreshes the adapter once PurchasedMusicManager runs it, so rows
                        // reflect the synced statuses.
                        PurchasedMusicManager.syncDownloadStatus(mFragment, tabInfoMoreListResponse, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                notifyAdapterDataSetChanged();
                            }
                        });
                        
                        super.dispatchOnSuccess(entireLoad, tabInfoMoreListResponse);
                    }
                    
                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception exception)
                    {
                        // A failed next-page load is sent to the more-loading item so it can show
                        // its error state. A failed first page is left to the base handling.
                        if (!entireLoad)
                        {
                            moreLoadingListener.handleResponse(exception);
                        }
                        
                        super.dispatchOnFail(entireLoad, exception);
                    }
                };
            }
        };
    }
    
    //--------------------------------------------------------------------------------------------------
    // Create View
    //--------------------------------------------------------------------------------------------------
    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater layoutInflater, @Nullable View contentContainerView, @Nullable ViewGroup rootContainer, @Nullable Bundle savedInstanceState)
    {
        // The view is inflated without attaching it to rootContainer. The caller decides where it
        // goes.
        return layoutInflater.inflate(R.layout.v3_layerview_list_layout, rootContainer, false);
    }
    
    /**
     * Stays null until instantiateRecyclerViewAdapter runs. dispatchOnFail relies on it for
     * next-page failures, so the adapter must exist before a next page can fail.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;
    
    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context)
    {
        // Paging continues only while the base condition holds and mDataHolder reports more data.
        // Each trigger calls requestApi(false), and onResponse merges that page into mDataHolder.
        this.moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView)
        {
            @Override
            public boolean isMoreable()
            {
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }
            
            @Override
            public void dispatchMoreLoading()
            {
                super.dispatchMoreLoading();
                
                requestApi(false);
            }
        };
        
        // Track rows come first and the more-loading item second. Both share this controller as
        // the adapter's owner.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                new TrackAdapterItem(mFragment, adapterDataHolder, clickEventController),
                new MoreLoadingAdapterItem(moreLoadingListener),
        }, this);
    }
    
    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context)
    {
        return new LinearLayoutManager(context);
    }
    
    //--------------------------------------------------------------------------------------------------
    // Layers
    //--------------------------------------------------------------------------------------------------
    private InfoBarLayout infoBarLayout;
    
    /**
     * Returns infoBarLayout, which is null until inflateObject has built it for a non-empty
     * result.
     */
    @Override
    @NonNull
    public View[] getLayers(@NonNull Context context)
    {
        return new View[] { infoBarLayout };
    }
    
    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View view, @Nullable TrackMoreListResponse result)
    {
        // The info bar is shown only when the result holds at least one track. Otherwise null is
        // returned for every inflate type.
        boolean isInfoBarVisible = (null != result) && (null != result.result) && (null != result.result.itemList) && result.result.itemList.size() > 0;
        
        if (!isInfoBarVisible) return null;
        
        switch (inflateType)
        {
            case INFOBAR:
            {
                // The bar is built once and reused on later inflations. Its clicks go to the
                // shared controller, whose infobar_right_btn case runs the download-all flow.
                if (null == infoBarLayout)
                {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    infoBarLayout.applyOnClickListener(clickEventController);
                    // The right button shows the save icon, matching its download-all action.
                    infoBarLayout.rightButton.setImageResource(R.drawable.tool_ic_save);
                }
                return infoBarLayout;
            }
            default:
            {
                return null;
            }
        }
    }
    
    //--------------------------------------------------------------------------------------------------
    // Bind Views
    //--------------------------------------------------------------------------------------------------
    @Override
    public void showEmptyView()
    {
        // Uses the purchased-track empty layout with no extra argument.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_PURCHASED_MUSIC_TRACK, null));
    }
    
    @Override
    public CharSequence getTitle(@NonNull TitleType titleType)
    {
        // The info bar title is the server's totalCount, not the number of tracks loaded so far.
        // It is null when there is no result yet and for every other title type.
        switch (titleType)
        {
            case INFOBAR:
            {
                final MoreList result = ModelHelper.getResult(mDataHolder);
                return null != result ? ResourceHelper.getFormattedTrackCount(result.totalCount) : null;
            }
        }
        
        return null;
    }
    
    //--------------------------------------------------------------------------------------------------
    // Cache Observer
    //--------------------------------------------------------------------------------------------------
    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer()
    {
        @Override
        public void onDownloadTrack(int downloadType, String trackId)
        {
        }
        
        @Override
        public void onProgressTrack(int downloadType, String trackId, int percent, int elapsedSec)
        {
        }
        
        @Override
        public void onErrorTrack(int errResId, String trackId, String errStringResId, Exception exception)
        {
            // The list refreshes only when markTracksAsDownloadable reports that it changed a
            // loaded track matching trackId. If nothing is loaded, getTrackList passes null.
            if (PurchasedMusicManager.markTracksAsDownloadable(getTrackList(), trackId))
            {
                notifyAdapterDataSetChanged();
            }
        }
        
        @Override
        public void onDownloader(int statusResId)
        {
        }
    };
    
    @Override
    public void onPageSelected()
    {
        super.onPageSelected();
        // Registration follows the base selection handling. onPageDeselected unregisters the same
        // instance, so these calls must stay paired.
        CacheServiceUIManager.getInstance().register(cacheObserver);
    }
    
    @Override
    public void onPageDeselected()
    {
        super.onPageDeselected();
        CacheServiceUIManager.getInstance().unregister(cacheObserver);
    }
    
    //--------------------------------------------------------------------------------------------------
    // AbstractModelViewController
    //--------------------------------------------------------------------------------------------------
    @Override
    @Nullable
    public BackKeyListener getBackKeyListener()
    {
        return null;
    }
    
    /**
     * The bundle is not read. Only the analytics category is set, from the screen name.
     */
    @Override
    public void onRestoreParam(@NonNull Bundle bundle)
    {
        AnalysisManager.ScreenName screenName = getScreenName();
        analysisHelper.setCategory(screenName);
    }
    
    @Override
    public boolean isSupportBackKey()
    {
        return false;
    }
    
    @Override
    @Nullable
    public ListMetadata onCreateListMetadata()
    {
        return null;
    }
    
    /**
     * Returns the loaded track list from mDataHolder, or null when no result or item list exists
     * yet.
     */
    private List<Track> getTrackList()
    {
        final MoreList result = ModelHelper.getResult(mDataHolder);
        return (null != result && null != result.itemList) ? result.itemList : null;
    }
    
    /**
     * Returning true makes the tab request its data each time it is selected, which also re-runs
     * the download status sync.
     */
    @Override
    public boolean shouldRequestApiOnPageSelected()
    {
        return true;
    }
}
