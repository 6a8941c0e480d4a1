/*
 * Drives the recently played tracks screen. The main request (GET_LISTENED_TRACK_TOP_END) fills
 * mDataHolder, and trackDataHolder and notifyInfoBarDataSetChanged read that holder again on every
 * call rather than keeping a copy. Row taps and toolbar and info bar buttons all go through
 * clickEventController. Its catch-all handler plays a track or, for the info bar's extra button,
 * confirms and then sends DELETE_LISTENED into the separate deleteResultHolder. A successful
 * delete clears mDataHolder, refreshes the contents and swaps the info bar for an empty view.
 * instantiateRecyclerViewAdapter must run before getAdapterItem can return anything other than
 * null.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.ranking.TrackRankPagerFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.ListenedTrackResponse;
import com.linecorp.linemusic.android.model.track.ListenedTracks;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

public class ListenedPlaylistModelViewController extends AbstractModelViewController<ListenedTrackResponse> {
    /**
     * Created in inflateObject and set back to null by showEmptyView, so a later inflate builds a
     * new one. While it is null, notifyInfoBarDataSetChanged does nothing.
     */
    private InfoBarLayout infoBarLayout;
    /**
     * Built on the first TOOLBAR inflate and reused afterwards.
     */
    private GeneralToolbarLayout toolbarLayout;
    /**
     * Stays null until instantiateRecyclerViewAdapter assigns it.
     */
    TrackAdapterItem<Track> trackAdapterItem;

    /**
     * Kept apart from mDataHolder so the clear-all BooleanResponse never replaces the loaded track
     * listing.
     */
    final DataHolder<BooleanResponse> deleteResultHolder = new DataHolder<>();

    /**
     * Derives the display list from the current mDataHolder on each call, so it reflects new loads
     * and the cleared state without needing to be updated.
     */
    final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {

            final ListenedTracks result = ModelHelper.getResult(ListenedPlaylistModelViewController.this.mDataHolder);
            final MoreList<Track> moreList = result == null ? null : result.listenedTracks;
            // A missing response, a missing listenedTracks or a list of size 0 all give null
            // rather than an empty list.
            if (moreList == null || moreList.size() <= 0) {
                return null;
            }
            // Each item is tagged with view type 3 before the adapter receives it.
            return ModelHelper.setViewType(moreList.getItemList(), 3);
        }
    };

    /**
     * The album, image, artist and track lookups below all go through resolveTrack, so changing
     * that one hook changes what every one of them sees.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        protected Album getTrackAlbum(int position, Track model) {
            final Track track = resolveTrack(position, model);
            return track == null ? null : track.album;
        }

        // Nulls carry through: a null track gives a null album, which gives a null image.
        protected Image getTrackImage(int position, Track model) {
            final Album album = getTrackAlbum(position, model);
            return album == null ? null : album.image;
        }

        protected List<Artist> getTrackArtists(int position, Track model) {
            final Track track = resolveTrack(position, model);
            return track == null ? null : track.artistList;
        }

        @Override
        public Album getAlbum(int position, BaseModel model) {
            // The cast assumes every model reaching this controller is a Track.
            return getTrackAlbum(position, (Track) model);
        }

        @Override
        public List getArtistList(int position, BaseModel model) {
            return getTrackArtists(position, (Track) model);
        }

        @Override
        public Image getImage(int position, BaseModel model) {
            return getTrackImage(position, (Track) model);
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        @Override
        public Track getTrack(int position, BaseModel model) {
            return resolveTrack(position, (Track) model);
        }

        // Identity mapping, so the clicked model itself is the track that gets used.
        protected Track resolveTrack(int position, Track model) {
            return model;
        }

        // Handles click ids not covered by the events prepared in onBindBasicClickEventController.
        @Override
        public void onOtherwiseClick(final View view, final int viewId, final int position, BaseModel model, final boolean isAbuse) {
            handleItemClick(view, viewId, position, (Track) model, isAbuse);
        }

        protected void handleItemClick(final View view, final int viewId, final int position, final Track model, final boolean isAbuse) {
            // Read once up front so the dialog's positive button can still log with it after the
            // user confirms.
            final String screenName = ListenedPlaylistModelViewController.this.getScreenNameToString();

            // The info bar's extra button asks for confirmation before clearing, and only when
            // isAbuse is false. Every other id logs the selection and plays the track.
            switch (viewId) {
                case R.id.infobar_right_extra_btn:
                    if (!isAbuse) {
                        final FragmentActivity activity = ListenedPlaylistModelViewController.this.getActivity();
                        final AlertMessageDialogFragment dlg = new AlertMessageDialogFragment.Builder(activity)
                                .setType(6)
                                .setMessage(R.string.alert_message_listened_track_clear)
                                .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // The dialog is dismissed before the delete request
                                        // starts, so it is gone before the progress dialog of that
                                        // request appears.
                                        dialog.dismiss();

                                        AnalysisManager.event(screenName, "v3_ClearAll");
                                        requestDeleteListened();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        // A dialog is shown only when create returned one.
                        if (dlg != null) {
                            dlg.show(activity);
                        }
                    }
                    break;
                // Any id other than the info bar extra button, such as a plain row tap, counts as
                // a song selection and starts playback of that row's track.
                default:
                    AnalysisManager.event(screenName, "v3_SelectSong", model);
                    requestPlay(false, false, model, null, null);
                    break;
            }
        }

        // Each call builds a new ApiRequestController bound to deleteResultHolder and fires it at
        // once. The retry button calls this again, so every retry gets a new controller and a new
        // callback with its own progress dialog.
        final void requestDeleteListened() {
            new ApiRequestController<BooleanResponse>(deleteResultHolder) {
                @NonNull
                @Override
                public RequestParam getRequestParam() {
                    // Passes null where the listing request at the listing load passes mFragment.
                    return new ApiRequestController.SimpleRequestParam(null) {
                        @Override
                        public ApiRaw getApiParam(boolean firstPage) {
                            // The same endpoint is used whatever the value of firstPage.
                            return ApiRaw.DELETE_LISTENED;
                        }
                    };
                }

                @Nullable
                @Override
                public RequestCallback<BooleanResponse> instantiateRequestCallback(@NonNull DataHolder<BooleanResponse> dataHolder) {
                    return new RequestCallback.SimpleRequestCallback() {
                        // Owned by this single callback, so it lives for just one delete attempt.
                        ProgressDialogEx progressDialog;

                        @Override
                        public void onSuccess(boolean entireLoad, @Nullable Object result) {
                            // Only forwards to handleSuccess, which does the cast and the checks.
                            handleSuccess(entireLoad, (BooleanResponse) result);
                        }

                        @Override
                        public void onPrepared(boolean entireLoad) {
                            super.onPrepared(entireLoad);

                            // The null check keeps repeated onPrepared calls from stacking a
                            // second dialog.
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialogEx(ListenedPlaylistModelViewController.this.mContext, R.style.MusicDialogTheme);
                                progressDialog.show();
                            }
                        }

                        public void handleSuccess(boolean entireLoad, @Nullable BooleanResponse result) {
                            super.onSuccess(entireLoad, result);

                            // A null response counts as failure. Otherwise result.result is
                            // unboxed, so a response with result false returns early and leaves
                            // the list on screen.
                            final boolean success = result == null ? Boolean.FALSE : (Boolean) result.result;
                            if (!success) {
                                return;
                            }

                            // The data is cleared before prepareContents(true), so the refresh
                            // sees no tracks. The empty view then takes the info bar's place.
                            ListenedPlaylistModelViewController.this.mDataHolder.set(null);
                            ListenedPlaylistModelViewController.this.prepareContents(true);
                            ListenedPlaylistModelViewController.this.showEmptyView();
                        }

                        @Override
                        public void onFail(boolean entireLoad, @NonNull Exception exception) {
                            // A failed clear shows a retry dialog. Retry sends the request again.
                            // Cancel invalidates the track list in EDIT mode and then switches the
                            // screen to DISPLAY mode.
                            super.onFail(entireLoad, exception);

                            final String title = ResourceHelper.getString(R.string.alert_title_network_save_fail);
                            final String message = ResourceHelper.getString(R.string.alert_message_network_save_fail);
                            AlertDialogHelper.showRetry(ListenedPlaylistModelViewController.this.getActivity(),
                                    new AlertDialogHelper.OnDialogClickListener() {
                                        @Override
                                        public boolean onClickPositive() {
                                            requestDeleteListened();
                                            return false;
                                        }

                                        @Override
                                        public boolean onClickNegative() {
                                            trackDataHolder.performInvalidateList(ViewMode.EDIT);
                                            ListenedPlaylistModelViewController.this.performSwitchViewMode(ViewMode.DISPLAY);
                                            return false;
                                        }
                                    }, R.string.retry, R.string.cancel, title, message);
                        }

                        @Override
                        public void onFinished(boolean entireLoad) {
                            super.onFinished(entireLoad);

                            // Hides the progress dialog opened in onPrepared once the request
                            // ends, whatever the outcome.
                            if (progressDialog.isShowing()) {
                                progressDialog.hide();
                            }
                        }
                    };
                }
            }.performRequest(true);
        }
    };

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        // Metadata for this list is keyed by "listenedTrackList".
        return new ListMetadataImpl("listenedTrackList", null);
    }

    @Override
    @Nullable
    public RequestController<ListenedTrackResponse> onCreateRequestController(@NonNull DataHolder<ListenedTrackResponse> dataHolder) {
        // Loads the listing into the given holder, using a param tied to the hosting fragment.
        return new ApiRequestController<ListenedTrackResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(ListenedPlaylistModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // firstPage is ignored, so every load hits the same endpoint.
                        return ApiRaw.GET_LISTENED_TRACK_TOP_END;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<ListenedTrackResponse> instantiateRequestCallback(@NonNull DataHolder<ListenedTrackResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, @Nullable View headerLayerView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the caller decides where the view is attached.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public void onViewCreated(Context context, View contentView, Bundle savedInstanceState) {
        super.onViewCreated(context, contentView, savedInstanceState);
        // Runs after the base setup so the toolbar is refreshed once the content view exists.
        notifyToolbarDataSetChanged();
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Assigned just before the adapter is built, and that adapter holds this as its only item,
        // which getAdapterItem then returns.
        trackAdapterItem = new TrackAdapterItem<>(mFragment, trackDataHolder, clickEventController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{trackAdapterItem}, this);
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Vertical and not reversed, so the first track is drawn at the top.
        return new LinearLayoutManager(context, OrientationHelper.VERTICAL, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View contentView, ListenedTrackResponse data) {
        // With no response yet, neither toolbar nor info bar is produced.
        if (data == null) {
            return null;
        }

        switch (type) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    // Setup runs only when the layout is first created, so the back-button wiring
                    // is not repeated on later inflates.
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickEventController);
                }
                return toolbarLayout;
            case INFOBAR:
                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.DELETE_SHUFFLE);
                    infoBarLayout.applyOnClickListener(clickEventController);
                    // Removes the click listener from the count text after applyOnClickListener
                    // has wired the buttons, leaving the text not clickable.
                    infoBarLayout.infoTextView.setOnClickListener(null);
                }
                return infoBarLayout;
        }

        // Any other inflate type gives no view.
        return null;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);

        final String screenName = getScreenNameToString();
        // Thumbnail taps open album detail, the menu button opens the track menu and the info
        // bar's right button shuffles. The info bar's extra button is not registered here;
        // handleItemClick handles it.
        clickEventController.prepareAlbumDetailEvent(R.id.thumbnail);
        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                new AnalysisManager.Event(screenName, "v3_SongMenu"));

        clickEventController.prepareShuffleEvent(R.id.infobar_right_btn, false,
                new AnalysisManager.Event(screenName, "v3_Shuffle"));
    }

    @Override
    public void showEmptyView() {
        // The info bar is removed from the layer and the field is nulled, so
        // notifyInfoBarDataSetChanged skips it and the next INFOBAR inflate makes a new one.
        removeBoundLayerViewChild(InflateType.INFOBAR);
        infoBarLayout = null;

        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_LISTENED_MUSIC, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view's button opens the track ranking screen from its home entry
                // point.
                TrackRankPagerFragment.startFragmentHomeType(getActivity());
            }
        }));
    }

    @Override
    public void notifyInfoBarDataSetChanged() {
        super.notifyInfoBarDataSetChanged();

        if (infoBarLayout == null) {
            return;
        }
        
        final ListenedTracks result = ModelHelper.getResult(mDataHolder);
        final MoreList<Track> moreList = result == null ? null : result.listenedTracks;
        // Both buttons are enabled only when there is at least one track. With 0 tracks both are
        // disabled and the text is the formatted count for 0. With no list at all the text is set
        // to null.
        final boolean selectable = moreList != null && moreList.size() > 0;
        infoBarLayout.rightButton.setEnabled(selectable);
        infoBarLayout.rightExtraButton.setEnabled(selectable);

        final String text = moreList != null ? ResourceHelper.getFormattedTrackCount(moreList.size()) : null;
        infoBarLayout.infoTextView.setText(text);
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        switch (type) {
            case TOOLBAR:
                // Only the toolbar has a title; every other type falls through to null.
                return ResourceHelper.getString(R.string.navi_recentlyplayed);
        }

        return null;
    }

    @Override
    @Nullable
    public String getDominantColor() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        // Reports no back-key support, and getBackKeyListener below also returns no listener.
        return false;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    @NonNull
    public View[] getLayers(@NonNull Context context) {
        // Holds whatever infoBarLayout is at the time of the call, which is null after
        // showEmptyView.
        return new View[] { infoBarLayout };
    }

    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        // The listing request is sent as soon as the screen starts, without waiting for user
        // action.
        return true;
    }
}
