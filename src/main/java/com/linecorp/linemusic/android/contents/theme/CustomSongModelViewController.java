/*
 * Loads one custom song list by id through the GET_CUSTOM_SONG API. It shows the tracks in a
 * vertical list under an info bar that gives the track count and a shuffle button. Tapping a track
 * logs an event and asks the base class to play it. The thumbnail, shuffle and per-track menu
 * buttons are bound to the shared click controller in onBindBasicClickEventController.
 * onRestoreParam sets customId and screenName, which the request path, the list metadata and the
 * analytics events all read later. The toolbar and info bar are created lazily in inflateObject
 * and reused.
 */
package com.linecorp.linemusic.android.contents.theme;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.theme.CustomSong;
import com.linecorp.linemusic.android.model.theme.CustomSongResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

public class CustomSongModelViewController extends AbstractModelViewController<CustomSongResponse> {

    /*************************************
     * private variables
     *************************************/
    private String customId;
    
    /**
     * Built on the first TOOLBAR inflate that has data, then reused.
     */
    private GeneralToolbarLayout toolbarLayout;
    /**
     * Null until the first INFOBAR inflate with data, so getLayers returns an array holding null
     * before then.
     */
    private InfoBarLayout infoBarLayout;

    /**
     * Set in instantiateRecyclerViewAdapter; getAdapterItem returns null until then.
     */
    private TrackAdapterItem<Track> trackAdapterItem;
    private AnalysisManager.ScreenName screenName;

    /**
     * Rebuilds the track list from the current result on every call, so it always reflects the
     * latest response in mDataHolder.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder =
            new SimpleAdapterDataHolder<Track>() {
                @Nullable
                @Override
                public List<Track> getDisplayList() {
                    final CustomSong customSong = ModelHelper.getResult(mDataHolder);

                    // No result and an empty list both return null, not an empty list.
                    if (customSong == null || customSong.size() == 0) {
                        return null;
                    }

                    return ModelHelper.setViewType(customSong.getItemList(), 
                            3);
                }
            };

    /**
     * The hooks cast BaseModel to Track, so the data must be a Track or null, or the cast throws
     * ClassCastException.
     */
    private final BasicClickEventController<Track> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController() {
                @Override
                public Track getTrack(final int position, final BaseModel data) {
                    return resolveTrack(position, (Track) data);
                }

                @Override
                public Image getImage(final int position, final BaseModel data) {
                    return extractImage(position, (Track) data);
                }

                @Override
                public List<Artist> getArtistList(final int position, final BaseModel data) {
                    return extractArtists(position, (Track) data);
                }

                @Override
                public Album getAlbum(final int position, final BaseModel data) {
                    return extractAlbum(position, (Track) data);
                }


                @Override
                public void onOtherwiseClick(final View v,
                                             final int viewId,
                                             final int position,
                                             final BaseModel data,
                                             final boolean isAbuse) {
                    handleTrackClick(v, viewId, position, (Track) data, isAbuse);
                }

                @Override
                public AbstractAdapterItem<Track> getAdapterItem() {
                    return trackAdapterItem;
                }

                // Returns the data unchanged and ignores position.
                protected Track resolveTrack(final int position, final Track data) {
                    return data;
                }

                // A track's image is its album's cover: track, then album, then image. A null
                // track or a track with no album gives null.
                protected Image extractImage(final int position, final Track data) {
                    final Album album = extractAlbum(position, data);
                    if (null == album) {
                        return null;
                    }

                    return album.image;
                }

                protected List<Artist> extractArtists(final int position, final Track data) {
                    return data.artistList;
                }

                // Guards against null, so both getAlbum and extractImage can take a null track
                // without failing.
                protected Album extractAlbum(final int position, final Track data) {
                    if (data == null) {
                        return null;
                    }

                    return data.album;
                }

                // The base handler always runs first, even for a repeated tap.
                protected void handleTrackClick(final View v,
                                                final int viewId,
                                                final int position,
                                                final Track data,
                                                final boolean isAbuse) {
                    super.onOtherwiseClick(v, viewId, position, data, isAbuse);

                    // A repeated tap neither logs an event nor starts playback.
                    if (isAbuse) {
                        return;
                    }

                    // Logs "v3_SelectSong" with the tapped track. The screen name is null when no
                    // override was restored.
                    AnalysisManager.event(
                            screenName == null ? null : screenName.name,
                            "v3_SelectSong",
                            data
                    );

                    // Passes only the tapped track to the base class's play request: both flags
                    // are false and the last two arguments are null.
                    requestPlay(false,
                            false,
                            data,
                            null,
                            null);
                }
            };

    @Override
    public void onRestoreParam(@NonNull final Bundle bundle) {
        super.onRestoreParam(bundle);

        // Reads with CustomSongFragment.PARAM_ID, the same key startFragment wrote. It is null if
        // the key is absent.
        customId = bundle.getString(CustomSongFragment.PARAM_ID);
        screenName =
                (AnalysisManager.ScreenName) bundle.getSerializable("screenName");
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // Tags the list with the type string "songCustom" and the current customId. That id is
        // null if onRestoreParam has not run yet.
        return new ListMetadataImpl(
                "songCustom",
                customId);
    }

    @Nullable
    @Override
    public RequestController<CustomSongResponse> onCreateRequestController(final @NonNull DataHolder<CustomSongResponse> dataHolder) {
        return new ApiRequestController<CustomSongResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(final boolean firstPage) {
                        return ApiRaw.GET_CUSTOM_SONG;
                    }

                    // The firstPage flag is not used. A null or empty customId gives no path
                    // arguments; otherwise the id is the only one.
                    @Override
                    public Object[] getApiPathArgs(final boolean firstPage) {
                        if (TextUtils.isEmpty(customId)) {
                            return null;
                        }

                        return new String[]{ customId };
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<CustomSongResponse> instantiateRequestCallback(final @NonNull DataHolder<CustomSongResponse> dataHolder) {
                // Uses the default callback; no response handling is added here.
                return new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(final LayoutInflater inflater,
                                    final View container,
                                    @Nullable final ViewGroup parentViewForAttachToRoot,
                                    @Nullable final Bundle savedInstanceState) {
        // attachToRoot false: the parent only supplies layout params and the view is not added to
        // it.
        return inflater.inflate(R.layout.v3_layerview_list_layout, parentViewForAttachToRoot, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context) {
        // Stored so that clickEventController.getAdapterItem can return it; every call makes a new
        // instance.
        trackAdapterItem =
                new TrackAdapterItem<Track>(mFragment, trackDataHolder, clickEventController);
        // Unlike the album grid, this passes the controller itself as the adapter's third
        // argument.
        return new RecyclerViewAdapter(context,
                new RecyclerViewAdapter.AdapterItem[]{ trackAdapterItem }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context) {
        // A vertical, non-reversed list: one track per row, from top to bottom.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull final Context context) {
        // Always one element, the info bar, which may still be null if INFOBAR has not been
        // inflated.
        return new View[]{ infoBarLayout };
    }

    @Override
    public void onBindBasicClickEventController(@NonNull final BasicClickEventController<?> controller) {
        // The base bindings run first. Then the album thumbnail, the info bar's right button
        // (shuffle) and each row's menu button are tied to their events. screenName is read at
        // this moment, so binding before onRestoreParam logs a null screen name.
        super.onBindBasicClickEventController(controller);

        controller.prepareAlbumDetailEvent(R.id.thumbnail);
        controller.prepareShuffleEvent(R.id.infobar_right_btn,
                new AnalysisManager.Event(
                        screenName == null ? null : screenName.name,
                        "v3_Shuffle"));
        controller.prepareTrackMenuEvent(R.id.item_menu_btn,
                MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE,
                new AnalysisManager.Event(
                        screenName != null ? screenName.name : null,
                        "v3_SongMenu"));

    }

    @Override
    public void showEmptyView() {
        // Uses the generic EMPTY_CONTENT view with no extra message.
        setEmptyView(
            ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    protected String getTitle(@NonNull final TitleType titleType) {
        // Returns null for any title type other than TOOLBAR and INFOBAR, and while no result is
        // loaded.
        String title = null;

        switch (titleType) {
            case TOOLBAR: {
                final CustomSong customSong = ModelHelper.getResult(mDataHolder);

                if (customSong != null) {
                    title = customSong.title;
                }
                break;
            }

            case INFOBAR: {
                final CustomSong customSong = ModelHelper.getResult(mDataHolder);

                // The INFOBAR title also needs a non-null item list. For example, 12 tracks give
                // getFormattedTrackCount(12) as the info bar text.
                if (customSong != null && customSong.getItemList() != null) {
                    title = ResourceHelper.getFormattedTrackCount(customSong.size());
                }
                break;
            }

        }

        return title;
    }

    @Nullable
    @Override
    protected Object inflateObject(@NonNull final InflateType inflateType,
                                   @NonNull final View container,
                                   @Nullable final CustomSongResponse data) {
        // With no response nothing is created; the toolbar or info bar is built on a later call
        // once data exists.
        if (null == data) {
            return null;
        }

        Object view = null;

        switch (inflateType) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout,
                            clickEventController);
                }
                view = toolbarLayout;
                break;

            case INFOBAR:
                if (infoBarLayout == null) {
                    // Created with the SHUFFLE type and wired once to the click controller. The
                    // shuffle event itself is prepared in onBindBasicClickEventController.
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SHUFFLE);
                    infoBarLayout.applyOnClickListener(clickEventController);
                }
                view = infoBarLayout;
                break;
        }

        return view;
    }
    
    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // Returns the one controller that is shared by the adapter item, the toolbar and the info
        // bar.
        return clickEventController;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        // No separate back-key listener is provided here.
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

}
