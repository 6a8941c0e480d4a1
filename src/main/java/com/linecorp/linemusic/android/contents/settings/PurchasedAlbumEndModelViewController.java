/*
 * Shows the tracks of one purchased album as a list and lets the user save them for offline play,
 * either one row at a time or all at once from the info bar. The loaded TrackMoreListResponse
 * lives in mDataHolder, and trackDataHolder, getTitle, the click handlers and the cache observer
 * all read the same MoreList from it, so changes to its tracks appear after
 * notifyAdapterDataSetChanged. The Album passed as the model parameter supplies the id for the
 * download-all request and the fallback title. The cache observer is registered in onStart and
 * removed in onStop. After a load, download states are synced through PurchasedMusicManager, and a
 * removed-purchase error shows a dialog and then leaves the screen.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.common.AbstractListModelViewController;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackMoreListResponse;

import java.util.ArrayList;
import java.util.List;

public class PurchasedAlbumEndModelViewController extends AbstractListModelViewController<TrackMoreListResponse> {
    /**
     * Built lazily on the first INFOBAR inflate that has a result, and reused after that.
     */
    private InfoBarLayout infoBarLayout;

    /**
     * Built once on the first TOOLBAR inflate and reused, so the back button listener is attached
     * only once.
     */
    private GeneralToolbarLayout toolbarLayout;

    /**
     * Feeds the track rows from the current response. It returns null when nothing is loaded or
     * the item list is null. Otherwise it returns whatever ModelHelper.setViewTypeOfWildcardList
     * gives for that list.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Override
        @Nullable
        public List<Track> getDisplayList() {
            MoreList result = ModelHelper.getResult(mDataHolder);
            return result != null && result.itemList != null ?
                    ModelHelper.setViewTypeOfWildcardList(result.itemList, 12) : null;
        }
    };

    /**
     * Its category is set from the screen name in onRestoreParam, so the click events below are
     * sent under this screen.
     */
    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();
    /**
     * Handles the info bar save button and each row's menu button. Any other id gets only the base
     * handling.
     */
    private BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        @Override
        public void onOtherwiseClick(View v, int id, int position, Track model, boolean isAbuse) {
            // The base handler runs first; for a repeated tap nothing below may start a download.
            super.onOtherwiseClick(v, id, position, model, isAbuse);

            if (isAbuse) {
                return;
            }

            switch (id) {
                // Download all asks PurchasedMusicManager for the album's purchased tracks by the
                // parameter album's id, rather than using the list shown on screen.
                case R.id.infobar_right_btn: {
                    analysisHelper.sendEvent("v3_DownloadAll");

                    Album album = (Album) getModelParameter();
                    // With no album parameter nothing is requested, but the analytics event above
                    // has already been sent.
                    if (album != null) {
                        PurchasedMusicManager.getPurchasedTracksInAlbum(
                                album.id, new PurchasedMusicManager.PurchasedHistoryListener(getActivity()) {
                            // Runs super.onResult first so the listener's own handling still
                            // happens. A null response, result or item list then does nothing
                            // more.
                            public void onTracksResult(DataParam param, @Nullable TrackMoreListResponse response) {
                                super.onResult(param, response);

                                if (response != null && response.result != null && response.result.itemList != null) {
                                    List<Track> tracks = response.result.itemList;
                                    // An empty list means nothing purchased is left to download.
                                    // For example, 0 tracks shows the removed message and starts
                                    // no download.
                                    if (tracks.size() == 0) {
                                        AlertDialogHelper.showConfirmDialog(PurchasedAlbumEndModelViewController.this.getActivity(), null,
                                                ResourceHelper.getString(R.string.alert_message_dlremoved), true);
                                    } else {
                                        OfflineHelper.downloadTrack(
                                                PurchasedAlbumEndModelViewController.this.getActivity(), mFragment, false, tracks, null, null, true,
                                                OfflineHelper.DownloadAlertMessageType.SAVE, false);

                                        // Marks the matching tracks in the displayed list as
                                        // downloaded so the rows change at once. When nothing is
                                        // displayed, null is passed through.
                                        MoreList result = ModelHelper.getResult(mDataHolder);
                                        PurchasedMusicManager.markPurchasedTracksAsDownloaded(
                                                result != null ? result.getItemList() : null, tracks);
                                        ToastHelper.show(R.string.toast_downloaded_save);
                                        notifyAdapterDataSetChanged();
                                    }
                                }
                            }

                            // Both onResult overloads cast to TrackMoreListResponse and forward to
                            // onTracksResult. Any other non-null model type throws
                            // ClassCastException.
                            @Override
                            public void onResult(DataParam param, @Nullable BaseModel model) {
                                onTracksResult(param, (TrackMoreListResponse) model);
                            }

                            public void onResult(DataParam param, @Nullable Object model) {
                                onTracksResult(param, (TrackMoreListResponse) model);
                            }
                        });
                    }
                }
                break;

                case R.id.item_menu_btn: {
                    analysisHelper.sendEvent("v3_Download");

                    // Only a track whose status is NONE is downloaded. Any other status, or a null
                    // model, just shows the toast_downloaded_mymusic message.
                    if (model != null && model.getDownloadStatus() == CacheServiceUIManager.DownloadStatus.NONE) {
                        List<Track> tracks = new ArrayList<>();
                        tracks.add(model);
                        OfflineHelper.downloadTrack(getActivity(), mFragment, false, tracks,
                                null, null, true, OfflineHelper.DownloadAlertMessageType.SAVE, false);
                        // The status is set to DOWNLOADED locally right after the request, so a
                        // second tap on the same row takes the else branch. onErrorTrack can mark
                        // it downloadable again.
                        model.setDownloadStatus(CacheServiceUIManager.DownloadStatus.DOWNLOADED);
                        ToastHelper.show(R.string.toast_downloaded_save);
                        notifyAdapterDataSetChanged();
                    } else {
                        ToastHelper.show(R.string.toast_downloaded_mymusic);
                    }
                }
                break;
            }
        }
    };

    /**
     * Only download errors are handled; the other three callbacks do nothing.
     */
    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {
        @Override
        public void onDownloader(int processState) {
        }

        @Override
        public void onDownloadTrack(int downloadType, String trackId) {
        }

        @Override
        public void onProgressTrack(int curByte, String uri, int totalByte, int position) {
            // not handled
        }

        @Override
        public void onErrorTrack(int errorCode, String trackId, String errorMessage, Exception e) {
            // Redraws only when PurchasedMusicManager reports that it changed a track with this id
            // in the displayed list.
            if (PurchasedMusicManager.markTracksAsDownloadable(getReferencedActivity(), trackId)) {
                notifyAdapterDataSetChanged();
            }
        }
    };

    /**
     * Returns the track list of the current response, or null when no response or no list is
     * loaded. It is used by the error callback.
     */
    private List<Track> getReferencedActivity() {
        MoreList result = ModelHelper.getResult(mDataHolder);
        return result != null && result.itemList != null ? result.itemList : null;
    }

    /**
     * No back key handling here; the toolbar back button goes through clickEventController
     * instead.
     */
    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View resultView, @Nullable TrackMoreListResponse result) {
        // Each layout is created on its first inflate and the same instance is returned after
        // that.
        switch (type) {
            case TOOLBAR: {
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
                }
                return toolbarLayout;
            }

            case INFOBAR: {
                // There is no info bar until a response exists, so getLayers returns a null entry
                // for it before the first load.
                if (result == null) {
                    return null;
                }

                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    infoBarLayout.applyOnClickListener(clickEventController);
                    // The right button shows the save icon, and its clicks reach the
                    // infobar_right_btn case of the click controller.
                    infoBarLayout.rightButton.setImageResource(R.drawable.tool_ic_save);
                }
                return infoBarLayout;
            }
        }

        return null;
    }

    @Override
    public CharSequence getTitle(@NonNull AbstractModelViewController.TitleType type) {
        MoreList result = ModelHelper.getResult(mDataHolder);

        // INFOBAR shows the total count formatted by ResourceHelper, for example totalCount 12.
        // With no result, the case breaks and null is returned.
        switch (type) {
            case INFOBAR: {
                if (result != null) {
                    return ResourceHelper.getFormattedTrackCount(result.totalCount);
                }
            }
            break;

            // Toolbar and decorator titles come from the album of the first listed track. A result
            // with an empty list gives null, and no result falls back to the title of the album
            // parameter.
            case TOOLBAR:
            case DECORATOR: {
                if (result != null) {
                    Track track = result.itemList != null && !result.itemList.isEmpty() ? (Track) result.itemList.get(0) : null;
                    Album album = track != null ? track.album : null;
                    return album != null ? album.title : null;
                }

                return ((Album)getModelParameter()).title;
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The observer is registered only while the screen is started, so download errors that
        // arrive while it is stopped are not applied to the list.
        CacheServiceUIManager.getInstance().register(cacheObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        CacheServiceUIManager.getInstance().unregister(cacheObserver);
    }

    @Override
    @NonNull
    public View onCreateContentView(
            final LayoutInflater inflater, @Nullable final View resultView, @Nullable final ViewGroup contentView, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, contentView, false);
    }

    @Override
    @NonNull
    public View[] getLayers(@NonNull Context context) {
        // The toolbar comes first and the info bar second; either entry is null until its inflate
        // has run.
        return new View[] { toolbarLayout, infoBarLayout };
    }

    @Override
    public boolean isLayersBelowToolbar(int screenId, View[] layers) {
        return true;
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // A single adapter item renders every row as a track, taking data from trackDataHolder and
        // sending row clicks to clickEventController.
        RecyclerViewAdapter.AdapterItem[] adapterItems = {
                new TrackAdapterItem<>(mFragment, trackDataHolder, clickEventController),
        };
        return new RecyclerViewAdapter(context, adapterItems, null);
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onRestoreParam(@NonNull Bundle param) {
        super.onRestoreParam(param);

        // Set after super.onRestoreParam has run, so the category uses the screen name as it
        // stands once the parameters are restored.
        AnalysisManager.ScreenName screenName = getScreenName();
        analysisHelper.setCategory(screenName);
    }

    @Override
    public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_PURCHASED_MUSIC_TRACK, null));
    }

    @Override
    public void onApiSuccessResponse() {
        // Clears any earlier empty view first. The adapter is refreshed now, and again when
        // PurchasedMusicManager runs the sync callback.
        TrackMoreListResponse result = mDataHolder.get();
        setEmptyView(null);

        PurchasedMusicManager.syncDownloadStatus(mFragment, result, new Runnable() {
            @Override
            public void run() {
                notifyAdapterDataSetChanged();
            }
        });
        notifyAdapterDataSetChanged();
        // The empty view is chosen after the refresh, so it reflects what the adapter now holds.
        if (isEmptyAdapter()) {
            showEmptyView();
        }
    }

    @Override
    public void onApiFailed(Exception e) {
        // A null exception is ignored. Only PURCHASE_DL_REMOVED gets any action in this method.
        if (e == null) {
            return;
        }

        ErrorType type = ExceptionHelper.getErrorType(e);
        if (type == ErrorType.PURCHASE_DL_REMOVED) {
            // Clears the content and rebuilds the basic components with no data before the dialog
            // is shown.
            setEmptyView(null);
            prepareContents(true);
            makeBasicComponents(null);

            final FragmentActivity activity = getActivity();
            AlertDialogHelper.showConfirmDialog(activity, null, e.getMessage(), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming the dialog pops this screen off the activity's stack without
                    // animation flags set (false), then dismisses the dialog.
                    AppHelper.popStack((Stackable.StackableAccessible) activity, false);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
