/*
 * Shows one artist's detail screen. It loads an artist response through the API, keyed by the id
 * read from the bundle, and builds a vertical list of up to four sections: songs, albums,
 * playlists and recommended artists. It also draws an image header with a follower count and
 * follow button, an optional ticket banner layer, and a toolbar that may carry an official-account
 * button. Each section's data holder rebuilds its rows on demand from the shared mDataHolder
 * result. Its click controller routes taps to other screens and logs analytics events.
 * onRestoreParam must set artistId before the request runs, and instantiateRecyclerViewAdapter
 * must run before the controllers' getAdapterItem returns a non-null item.
 */
package com.linecorp.linemusic.android.contents.artist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.ArtistAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.common.TicketBannerView;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecorator;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecoratorLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ActivityStartHelper;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ShareHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.LineTicketInfo;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.artist.ArtistEnd;
import com.linecorp.linemusic.android.model.artist.ArtistEndResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The type parameter ties the inherited data holder, request controller and inflateObject to
 * ArtistEndResponse, whose result field holds the ArtistEnd that every section reads.
 */
public class ArtistDetailModelViewController extends AbstractModelViewController<ArtistEndResponse> {
    /**
     * Taken from the "id" bundle key in onRestoreParam. It is used as the API path argument, the
     * list metadata key, and the artistId value in the song selection event.
     */
    private String artistId;

    /**
     * Kept as fields because the track and album click controllers return them from
     * getAdapterItem. Both stay null until instantiateRecyclerViewAdapter assigns them.
     */
    private TrackAdapterItem trackAdapterItem;
    private AlbumAdapterItem albumAdapterItem;
    /**
     * Built once, on the first TOOLBAR inflation that has a result, and returned as is on later
     * calls.
     */
    private GeneralToolbarLayout toolbarLayout;
    /**
     * Created on the first DECORATOR inflation. getLayers, updateFollowState and getImageView all
     * read it, so it must exist before follow toggles or layer building.
     * notifyDecoratorDataSetChanged and getImageView check it for null.
     */
    private ImageDecorator decorator;
    /**
     * Exists only after getLayers has seen a non-empty ticket list. It is released in
     * onDestroyView.
     */
    private TicketBannerView ticketBannerView;

    /**
     * Supplies the song section. Rows are recomputed from the current result on every call, so a
     * reload is reflected without extra bookkeeping.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track> () {
        @Override
        @Nullable
        public List<Track> getDisplayList () {
            // Yields null until a response has been stored, which hides the whole section, header
            // included.
            ArtistEnd artistEnd = ModelHelper.getResult(ArtistDetailModelViewController.this.mDataHolder);
            if (artistEnd == null) {
                return null;
            }

            MoreList<Track> moreList = artistEnd.recentSongList;
            // A missing or empty song list returns null rather than a list holding only the
            // header, so no orphan separator row appears.
            if (moreList != null && moreList.size() > 0) {
                List<Track> arrayList = new ArrayList<Track>();

                {
                    // A model built with the true flag acts as the section header. It gets its own
                    // viewType and a tag holding the localized title, which the adapter uses to
                    // draw a separator row instead of a track.
                    Track separatorModel = new Track(true);

                    separatorModel.viewType = 13;
                    separatorModel.tag = new SeparateTagModel(ResourceHelper.getString(R.string.common_songs));

                    arrayList.add(separatorModel);
                }

                // Sets viewType directly on the track objects held by the response, so every call
                // re-stamps the same shared instances.
                for (Track track : moreList.itemList) {
                    track.viewType = 3;

                    arrayList.add(track);
                }

                return arrayList;
            } else {
                return null;
            }
        }

        @Override
        public int getCount () {
            ArtistEnd artistEnd = ModelHelper.getResult(ArtistDetailModelViewController.this.mDataHolder);
            if (artistEnd == null) {
                return 0;
            }

            MoreList<Track> moreList = artistEnd.recentSongList;
            if (moreList != null && moreList.size() > 0) {
                // The count comes from displayCount, while getDisplayList adds every itemList
                // entry. For example, displayCount 5 gives 6 rows: the header plus five songs.
                return moreList.displayCount + 1; // + Separator
            } else {
                return 0;
            }
        }
    };

    /**
     * Supplies the album section with the same null and empty rules as the song holder, titled
     * with common_albums.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Album> albumDataHolder = new SimpleAdapterDataHolder<Album> () {
        @Override
        @Nullable
        public List<Album> getDisplayList () {
            ArtistEnd artistEnd = ModelHelper.getResult(ArtistDetailModelViewController.this.mDataHolder);
            if (artistEnd == null) {
                return null;
            }

            MoreList<Album> moreList = artistEnd.albumList;
            // No albums means null, so neither the header nor any album rows are shown.
            if (moreList != null && moreList.size() > 0) {
                List<Album> arrayList = new ArrayList<Album>();

                {
                    Album separatorModel = new Album(true);

                    separatorModel.viewType = 13;
                    separatorModel.tag = new SeparateTagModel(ResourceHelper.getString(R.string.common_albums));

                    arrayList.add(separatorModel);
                }

                for (Album album : moreList.itemList) {
                    album.viewType = 0;

                    arrayList.add(album);
                }

                return arrayList;
            } else {
                return null;
            }
        }

        @Override
        public int getCount () {
            ArtistEnd artistEnd = ModelHelper.getResult(ArtistDetailModelViewController.this.mDataHolder);
            if (artistEnd == null) {
                return 0;
            }

            MoreList<Album> moreList = artistEnd.albumList;
            if (moreList != null && moreList.size() > 0) {
                // For example, displayCount 3 reports 4 rows: the album header plus three albums.
                return moreList.displayCount + 1; // + Separator
            } else {
                return 0;
            }
        }
    };

    /**
     * Supplies the playlist section with the same shape as the others. Here the header model is
     * given viewType 0 and each playlist row viewType 10.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist> () {
        @Override
        @Nullable
        public List<Playlist> getDisplayList () {
            ArtistEnd artistEnd = ModelHelper.getResult(ArtistDetailModelViewController.this.mDataHolder);
            if (artistEnd == null) {
                return null;
            }

            MoreList<Playlist> moreList = artistEnd.playlistList;
            // A missing or empty playlist list hides the section entirely.
            if (moreList != null && moreList.size() > 0) {
                List<Playlist> arrayList = new ArrayList<Playlist>();

                {
                    Playlist separatorModel = new Playlist(true);

                    separatorModel.viewType = 0;
                    separatorModel.tag = new SeparateTagModel(ResourceHelper.getString(R.string.common_playlists));

                    arrayList.add(separatorModel);
                }

                for (Playlist playlist : moreList.itemList) {
                    playlist.viewType = 10;

                    arrayList.add(playlist);
                }

                return arrayList;
            } else {
                return null;
            }
        }

        @Override
        public int getCount () {
            ArtistEnd artistEnd = ModelHelper.getResult(ArtistDetailModelViewController.this.mDataHolder);
            if (artistEnd == null) {
                return 0;
            }

            MoreList<Playlist> moreList = artistEnd.playlistList;
            if (moreList != null && moreList.size() > 0) {
                return moreList.displayCount + 1; // + Separator
            } else {
                return 0;
            }
        }
    };

    /**
     * Supplies the recommended artists section, headed by the title_youmayalsolike string. Each
     * recommended artist is stamped with viewType 4.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Artist> artistDataHolder = new SimpleAdapterDataHolder<Artist> () {
        @Override
        @Nullable
        public List<Artist> getDisplayList () {
            ArtistEnd artistEnd = ModelHelper.getResult(ArtistDetailModelViewController.this.mDataHolder);
            if (artistEnd == null) {
                return null;
            }

            MoreList<Artist> moreList = artistEnd.recommendationArtistList;
            // Without recommendations the section and its header are omitted.
            if (moreList != null && moreList.size() > 0) {
                List<Artist> arrayList = new ArrayList<Artist>();

                {
                    Artist separatorModel = new Artist(true);

                    separatorModel.viewType = 8;
                    separatorModel.tag = new SeparateTagModel(ResourceHelper.getString(R.string.title_youmayalsolike));

                    arrayList.add(separatorModel);
                }

                for (Artist artist : moreList.itemList) {
                    artist.viewType = 4;

                    arrayList.add(artist);
                }

                return arrayList;
            } else {
                return null;
            }
        }

        @Override
        public int getCount () {
            ArtistEnd artistEnd = ModelHelper.getResult(ArtistDetailModelViewController.this.mDataHolder);
            if (artistEnd == null) {
                return 0;
            }

            MoreList<Artist> moreList = artistEnd.recommendationArtistList;
            if (moreList != null && moreList.size() > 0) {
                return moreList.displayCount + 1; // + Separator
            } else {
                return 0;
            }
        }
    };

    @Override
    public void onRestoreParam (@NonNull Bundle outState) {
        // Lets the base class restore its own parameters before the artist id is read.
        super.onRestoreParam(outState);

        // If the bundle has no "id" entry, artistId stays null and the request goes out with no
        // path arguments.
        this.artistId = outState.getString("id");
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata () {
        // Identifies this list by type "artist" and the artist id. The track click controller
        // receives it through getListMetadata.
        return new ListMetadataImpl("artist", this.artistId);
    }

    @Nullable
    @Override
    public RequestController<ArtistEndResponse> onCreateRequestController (@NonNull final DataHolder<ArtistEndResponse> dataHolder) {
        // The controller fills the passed data holder, which becomes mDataHolder, the source every
        // section and header accessor reads.
        return new ApiRequestController<ArtistEndResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam () {
                // The request parameters are tied to the hosting fragment.
                return new SimpleRequestParam(ArtistDetailModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam (boolean fromHeader) {
                        return ApiRaw.GET_ARTIST_END;
                    }

                    @Override
                    public Object[] getApiPathArgs (boolean fromHeader) {
                        // The artist id is the single path argument of GET_ARTIST_END. It is read
                        // at request time, so it reflects the value set by onRestoreParam.
                        return ArtistDetailModelViewController.this.artistId == null
                                ? null
                                : new String[] { ArtistDetailModelViewController.this.artistId };
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<ArtistEndResponse> instantiateRequestCallback(@NonNull DataHolder<ArtistEndResponse> dataHolder) {
                // Uses the base class's default handling for the response.
                return new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView (LayoutInflater inflater, @Nullable View view, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list layout is inflated without attaching it, and the parent attaches the returned
        // view itself.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View actionView, ArtistEndResponse result) {
        // With no response yet, neither toolbar nor decorator is produced, so both are created
        // only after data arrives.
        if (result == null) {
            return null;
        }

        switch (inflateType) {
            case TOOLBAR: {
                // Because creation happens once, the toolbar type is fixed by the first response.
                // A later reload that adds or removes the official link does not change it.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);

                    ArtistEnd artistEnd = result.result;

                    // The official-account variant is chosen only when the artist has a non-empty
                    // home link. Otherwise the default back-button toolbar is used.
                    boolean isShowOfficialAccountToolbar = artistEnd != null
                            && artistEnd.artist != null
                            && !TextUtils.isEmpty(artistEnd.artist.getOfficialAccountHomeLink());
                    if (isShowOfficialAccountToolbar) {
                        toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_IMAGE);

                        // Both the back button and the badge button report to
                        // toolbarClickController, whose R.id.toolbar_right_image_btn case opens
                        // the link.
                        ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, toolbarClickController);
                        ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON,
                                R.drawable.tool_ic_badge, toolbarClickController);
                    } else {
                        ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, toolbarClickController);
                    }
                }

                return toolbarLayout;
            }

            case DECORATOR: {
                if (decorator == null) {
                    // Builds the header with a background image, title and a button. The button
                    // shows the follower count and acts as the follow toggle.
                    decorator = new ImageDecoratorLayout(
                            mContext,
                            ImageDecoratorLayout.Type.BG_TITLE_BTN,
                            ImageDecoratorLayout.GradientType.LESS,
                            ImageDecoratorLayout.ImageScaleType.FIT_CENTER,
                            ImageDecoratorLayout.ScrollType.PARALLAX
                    );

                    // Decorator clicks, including R.id.decorator_button, go to
                    // toolbarClickController's follow handling.
                    decorator.applyOnClickListener(toolbarClickController);
                }

                return decorator;
            }

            default:
                break;
        }

        return null;
    }

    @Override
    public @NonNull View[] getLayers(@NonNull Context context) {
        // The layers are recomputed on each call. The banner is only added while the current
        // result carries ticket entries.
        ArtistEnd artistEnd = ModelHelper.getResult(mDataHolder);

        View[] views;
        if (artistEnd != null && artistEnd.lineTicketInfoList != null && artistEnd.lineTicketInfoList.size() > 0) {
            // The banner is made once. The display event is logged only at creation, not on each
            // layer rebuild.
            if (ticketBannerView == null) {
                AnalysisManager.event("v3_ArtistEnd", "v3_DisplayTicketBanner");

                ticketBannerView = new TicketBannerView(mFragment);
                // The banner is tagged with the first ticket entry, and ticketClickController
                // handles its taps.
                ticketBannerView.setTag(R.id.tag_model, artistEnd.lineTicketInfoList.itemList.get(0));
                ticketBannerView.setOnClickListener(ticketClickController);
            }

            // The decorator is cast to View and listed first, so it must already have been
            // inflated when layers are requested.
            views = new View[] { (View)decorator, ticketBannerView };
        } else {
            views = new View[] { (View)decorator };
        }

        return views;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter (@NonNull Context context) {
        // The order of the items in the array below sets the section order: songs, albums,
        // playlists, then recommended artists. Only the track and album items are kept in fields.
        this.trackAdapterItem = new TrackAdapterItem(mFragment, this.trackDataHolder, this.trackClickController);
        this.albumAdapterItem = new AlbumAdapterItem(mFragment, this.albumDataHolder, this.albumClickController);
        PlaylistAdapterItem playlistAdapterItem = new PlaylistAdapterItem(mFragment, this.playlistDataHolder, this.playlistClickController);
        ArtistAdapterItem artistAdapterItem = new ArtistAdapterItem(mFragment, this.artistDataHolder, this.artistClickController);

        return new RecyclerViewAdapter(
                context, new RecyclerViewAdapter.AdapterItem[] {
                this.trackAdapterItem, this.albumAdapterItem,
                playlistAdapterItem, artistAdapterItem
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // A plain vertical, non-reversed list.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void onBindBasicClickEventController (@NonNull BasicClickEventController<?> basicClickEventController) {
        // The base class binds first, then each section controller is prepared against the
        // fragment and the adapter it built.
        super.onBindBasicClickEventController(basicClickEventController);

        AnalysisManager.ScreenName screenName = getScreenName();
        // A null screen name leaves the analytics screen field null rather than failing.
        String screen = screenName == null ? null : screenName.name;

        // On song rows, the thumbnail opens album detail, the header logs v3_SongMore, and the
        // menu button opens the artist-track favorite menu with the list metadata.
        this.trackClickController.prepare(mFragment, mRecyclerViewAdapter);
        this.trackClickController.prepareViewMode(this);
        this.trackClickController.prepareAlbumDetailEvent(R.id.thumbnail);
        this.trackClickController.prepareSeparateItemEvent(R.id.separate_layout, new AnalysisManager.Event(screen, "v3_SongMore"));
        this.trackClickController.prepareListMetadataAccessible(getListMetadata());
        this.trackClickController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_ARTIST_TRACK_FAVORITE,
                new AnalysisManager.Event(screen, "v3_SongMenu"));

        // On album rows, the header taps log v3_AlbumMore. Header navigation is done in
        // handleSeparatorClick.
        this.albumClickController.prepare(mFragment, mRecyclerViewAdapter);
        this.albumClickController.prepareViewMode(this);
        this.albumClickController.prepareSeparateItemEvent(R.id.separate_layout, new AnalysisManager.Event(screen, "v3_AlbumMore"));

        // Recommended artist header taps log v3_YouMayMore.
        this.artistClickController.prepare(mFragment, mRecyclerViewAdapter);
        this.artistClickController.prepareViewMode(this);
        this.artistClickController.prepareSeparateItemEvent(R.id.separate_layout, new AnalysisManager.Event(screen, "v3_YouMayMore"));

        // Playlist header taps log v3_PlaylistMore.
        this.playlistClickController.prepare(mFragment, mRecyclerViewAdapter);
        this.playlistClickController.prepareViewMode(this);
        this.playlistClickController.prepareSeparateItemEvent(R.id.separate_layout, new AnalysisManager.Event(screen, "v3_PlaylistMore"));
    }

    /**
     * Maps each song row back to its track, album, album image and artists for the base
     * controller. It also handles header taps and row taps.
     */
    private BasicClickEventController.SimpleBasicClickEventController<Track> trackClickController =
            new BasicClickEventController.SimpleBasicClickEventController () {
                @Override
                public Album getAlbum (int position, BaseModel baseModel) {
                    return findAlbum(position, (Track) baseModel);
                }

                @Override
                public List getArtistList (int position, BaseModel baseModel) {
                    return findArtists(position, (Track) baseModel);
                }

                @Override
                public Image getImage (int position, BaseModel baseModel) {
                    return findImage(position, (Track) baseModel);
                }

                @Override
                public Track getTrack (int position, BaseModel baseModel) {
                    return findTrack(position, (Track) baseModel);
                }

                @Override
                public void onOtherwiseClick (View v, int id, int position, BaseModel baseModel, boolean isAbuse) {
                    handleOtherwiseClick(v, id, position, (Track) baseModel, isAbuse);
                }

                @Override
                public void onSeparatorClick (int position, BaseModel baseModel) {
                    handleSeparatorClick(position, (Track) baseModel);
                }

                @Override
                public AbstractAdapterItem<Track> getAdapterItem () {
                    return ArtistDetailModelViewController.this.trackAdapterItem;
                }

                // Each row model is the track itself.
                protected Track findTrack (int position, final Track baseModel) {
                    return baseModel;
                }

                // Resolves the album through findTrack, so a null row model yields null instead of
                // an exception.
                protected Album findAlbum (int position, Track baseModel) {
                    Track foundTrack = findTrack(position, baseModel);
                    if (foundTrack == null) {
                        return null;
                    }

                    return foundTrack.album;
                }

                // The row image is the album cover. It is null when either the track or its album
                // is missing.
                protected Image findImage (int position, Track baseModel) {
                    Album album = findAlbum(position, baseModel);
                    return album == null ? null : album.image;
                }

                // The artist list comes from the track itself, not from the screen's artist.
                protected List<Artist> findArtists (int position, Track baseModel) {
                    Track foundTrack = findTrack(position, baseModel);
                    return foundTrack == null ? null : foundTrack.artistList;
                }

                // After the base handling, opens the full song list for this screen's artist,
                // tinted with the header's dominant color. If there is no artist id, nothing
                // opens.
                protected void handleSeparatorClick (int position, Track baseModel) {
                    super.onSeparatorClick(position, baseModel);

                    String artistId = getReferencedActivity();
                    if (TextUtils.isEmpty(artistId)) {
                        return;
                    }

                    ArtistTrackListFragment.startFragment(
                            ArtistDetailModelViewController.this.getActivity(), artistId,
                            ArtistDetailModelViewController.this.getDominantColor());
                }

                protected void handleOtherwiseClick (View v, int id, final int position, final Track track, boolean isAbuse) {
                    super.onOtherwiseClick(v, id, position, track, isAbuse);

                    // Repeated taps are left to the superclass. Only a first
                    // tap logs the selection and starts playback.
                    if (isAbuse) {
                        return;
                    }

                    // The event carries a parameter map holding this screen's artist id and the
                    // tapped track id.
                    AnalysisManager.ScreenName screenName = ArtistDetailModelViewController.this.getScreenName();
                    AnalysisManager.event(screenName == null ? null : screenName.name,
                            "v3_SelectSong", new AnalysisManager.ParameterModel() {
                                @Override
                                @Nullable
                                public HashMap<String, String> getParameterMap () {
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    hashMap.put("artistId", ArtistDetailModelViewController.this.artistId);
                                    hashMap.put("trackId", track.id);

                                    return hashMap;
                                }
                            });

                    // Playback starts with the tapped track only. The remaining arguments are
                    // passed as false, false, null and null.
                    requestPlay(false, false, track, null, null);
                }
            };

    /**
     * Routes album header taps to the artist's full album list and album row taps to album detail.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Album> albumClickController =
            new BasicClickEventController.SimpleBasicClickEventController () {
                @Override
                public void onOtherwiseClick (View v, int id, int position, BaseModel baseModel, boolean isAbuse) {
                    handleOtherwiseClick(v, id, position, (Album) baseModel, isAbuse);
                }

                @Override
                public void onSeparatorClick (int position, BaseModel baseModel) {
                    handleSeparatorClick(position, (Album) baseModel);
                }

                @Override
                public AbstractAdapterItem<Album> getAdapterItem () {
                    return ArtistDetailModelViewController.this.albumAdapterItem;
                }

                // Calls the base separator handling first, then opens the album list if an artist
                // id is available.
                protected void handleSeparatorClick (int position, Album baseModel) {
                    super.onSeparatorClick(position, baseModel);

                    String artistId = getReferencedActivity();
                    if (TextUtils.isEmpty(artistId)) {
                        return;
                    }

                    ArtistAlbumListFragment.startFragment(
                            ArtistDetailModelViewController.this.getActivity(), artistId,
                            ArtistDetailModelViewController.this.getDominantColor());
                }

                // Repeated taps stop after the base handling, so only a first tap logs and
                // navigates.
                protected void handleOtherwiseClick (View v, int id, int position, Album album, boolean isAbuse) {
                    super.onOtherwiseClick(v, id, position, album, isAbuse);

                    if (isAbuse) {
                        return;
                    }

                    // Analysis
                    AnalysisManager.ScreenName screenName = ArtistDetailModelViewController.this.getScreenName();
                    // The tapped album itself is attached to the selection event.
                    AnalysisManager.event(screenName == null ? null : screenName.name, "v3_SelectAlbum", album);

                    // Opens the album by id with a null second argument, under the v3_AlbumEnd
                    // screen name.
                    AlbumDetailFragment.startFragment(ArtistDetailModelViewController.this.getActivity(), album.id, null,
                            new AnalysisManager.ScreenName("v3_AlbumEnd"));
                }
            };

    /**
     * Routes playlist header taps to the artist's playlist list and playlist row taps to the
     * playlist screen.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Playlist> playlistClickController =
            new BasicClickEventController.SimpleBasicClickEventController () {
                @Override
                public void onOtherwiseClick (View v, int id, int position, BaseModel baseModel, boolean isAbuse) {
                    handleOtherwiseClick(v, id, position, (Playlist) baseModel, isAbuse);
                }

                @Override
                public void onSeparatorClick (int position, BaseModel baseModel) {
                    handleSeparatorClick(position, (Playlist) baseModel);
                }

                // Unlike the track and album headers, this handler does not call the base
                // separator handling before opening the list.
                protected void handleSeparatorClick(int position, Playlist track) {
                    String artistId = getReferencedActivity();
                    if (TextUtils.isEmpty(artistId)) {
                        return;
                    }

                    ArtistPlaylistListFragment.startFragment(
                            ArtistDetailModelViewController.this.getActivity(), artistId,
                            ArtistDetailModelViewController.this.getDominantColor());
                }

                // A first tap logs the selection with the playlist attached and opens that
                // playlist under its own screen name.
                protected void handleOtherwiseClick (View v, int id, int position, Playlist playlist, boolean isAbuse) {
                    super.onOtherwiseClick(v, id, position, playlist, isAbuse);

                    if (isAbuse) {
                        return;
                    }

                    // Analysis
                    AnalysisManager.ScreenName screenName = ArtistDetailModelViewController.this.getScreenName();
                    AnalysisManager.event(screenName == null ? null : screenName.name, "v3_SelectPlaylist", playlist);

                    PlaylistEndFragment.startFragment(ArtistDetailModelViewController.this.getActivity(), playlist,
                            new AnalysisManager.ScreenName("v3_PlaylistEnd_ArtistPlaylistEnd"));
                }
            };

    /**
     * Handles the recommended artists section. Header taps open the full recommendation list, and
     * row taps open another instance of this artist screen.
     */
    private final BasicClickEventController<Artist> artistClickController =
            new BasicClickEventController.SimpleBasicClickEventController () {
                @Override
                public void onOtherwiseClick (View v, int id, int position, BaseModel baseModel, boolean isAbuse) {
                    handleOtherwiseClick(v, id, position, (Artist) baseModel, isAbuse);
                }

                @Override
                public void onSeparatorClick (int position, BaseModel baseModel) {
                    handleSeparatorClick(position, (Artist) baseModel);
                }

                // Uses the artist id of this screen, not the tapped row's model, to pick which
                // recommendations to list.
                protected void handleSeparatorClick (int position, Artist baseModel) {
                    String artistId = getReferencedActivity();
                    if (TextUtils.isEmpty(artistId)) {
                        return;
                    }

                    ArtistRecommendationListFragment.startFragment(
                            ArtistDetailModelViewController.this.getActivity(), artistId,
                            ArtistDetailModelViewController.this.getDominantColor());
                }

                // Repeated taps end after the base handling. A first tap logs v3_SelectArtist and
                // opens the tapped artist by its id.
                protected void handleOtherwiseClick (View v, int id, int position, Artist artist, boolean isAbuse) {
                    super.onOtherwiseClick(v, id, position, artist, isAbuse);

                    if (isAbuse) {
                        return;
                    }

                    // Analysis
                    AnalysisManager.ScreenName screenName = ArtistDetailModelViewController.this.getScreenName();
                    AnalysisManager.event(screenName == null ? null : screenName.name, "v3_SelectArtist", artist);

                    ArtistDetailFragment.startFragment(ArtistDetailModelViewController.this.getActivity(), artist.id,
                            new AnalysisManager.ScreenName("v3_ArtistEnd"));
                }
            };

    /**
     * Handles taps on the ticket banner, whose model is the first ticket entry.
     */
    private final BasicClickEventController<LineTicketInfo> ticketClickController =
            new BasicClickEventController.SimpleBasicClickEventController () {
                @Override
                public void onOtherwiseClick (View v, int id, int position, BaseModel baseModel, boolean isAbuse) {
                    handleOtherwiseClick(v, id, position, (LineTicketInfo) baseModel, isAbuse);
                }

                protected void handleOtherwiseClick (View v, int id, int position, LineTicketInfo baseModel, boolean isAbuse) {
                    super.onOtherwiseClick(v, id, position, baseModel, isAbuse);

                    if (isAbuse) {
                        return;
                    }

                    // The banner selection is logged even when there is no landing URL to open.
                    AnalysisManager.event("v3_ArtistEnd", "v3_SelectTicketBanner");

                    // An empty landing URL ends the handling, so nothing is opened.
                    if (TextUtils.isEmpty(baseModel.landUrl)) {
                        return;
                    }
                    // The landing URL is parsed and handed to the fragment router.
                    FragmentMoveHelper.move(ArtistDetailModelViewController.this.getActivity(), Uri.parse(baseModel.landUrl));
                }
            };

    @Override
    public void notifyDecoratorDataSetChanged () {
        // After the base refresh, the follower count and follow state are re-applied to the
        // header, but only once both the artist and the decorator exist.
        super.notifyDecoratorDataSetChanged();

        ArtistEnd artistEnd = ModelHelper.getResult(mDataHolder);

        Artist artist = artistEnd == null ? null : artistEnd.artist;
        if (artist != null && decorator != null) {
            decorator.setButtonText(MessageUtils.numberFormat(artist.followerCount));
            updateFollowState(artist);
        }
    }

    @Override
    public void showEmptyView () {
        // Shows the generic empty-content view with no extra argument.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment,
                ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    protected String getTitle (@NonNull TitleType titleType) {
        // The toolbar and the header share one title, the artist name. It is null before a
        // response arrives.
        switch (titleType) {
            case TOOLBAR:
            case DECORATOR: {
                ArtistEnd artistEnd = ModelHelper.getResult(mDataHolder);

                Artist artist = artistEnd == null ? null : artistEnd.artist;
                return artist == null ? null : artist.name;
            }

            default:
                break;
        }

        return null;
    }

    @Override
    public void dispatchDominantColorChanged (int baseColor, @NonNull String dominantColor, @NonNull FontColorType fontColorType) {
        // The base class applies the new color first, then the ticket banner is re-tinted to match
        // the chosen font color type.
        super.dispatchDominantColorChanged(baseColor, dominantColor, fontColorType);

        updateTicketBannerColor(fontColorType);
    }

    /**
     * Rebinds the first ticket entry and the font color to the banner. It does nothing when the
     * artist or ticket list is missing or empty, or when getLayers has not yet created the banner.
     */
    private void updateTicketBannerColor (FontColorType fontColorType) {
        ArtistEnd artistEnd = ModelHelper.getResult(mDataHolder);
        if (artistEnd == null
                || artistEnd.artist == null
                || artistEnd.lineTicketInfoList == null
                || artistEnd.lineTicketInfoList.size() <= 0) {

            return;
        }

        if (ticketBannerView != null) {
            ticketBannerView.bindModel(artistEnd.lineTicketInfoList.itemList.get(0));
            ticketBannerView.bindDominantColor(fontColorType);
        }
    }

    /**
     * Returns the controller that receives toolbar and header clicks, including the follow button.
     */
    @Override
    public BasicClickEventController<?> getBasicClickEventController () {
        return this.toolbarClickController;
    }

    @Override
    public boolean isSupportDominantColor () {
        // Opting in lets dispatchDominantColorChanged run and recolor the ticket banner.
        return true;
    }

    @Nullable
    @Override
    public String getDominantColor () {
        // The color comes from the artist image and is null if either is missing. The separator
        // handlers pass it on to the list screens they open.
        ArtistEnd artistEnd = ModelHelper.getResult(mDataHolder);
        Artist artist = artistEnd == null ? null : artistEnd.artist;

        return artist == null || artist.image == null ? null : artist.image.dominantColor;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener () {
        // There is no custom back-key handling, which matches isSupportBackKey returning false.
        return null;
    }

    @Override
    public boolean shouldRequestApiOnStart () {
        // The artist data is requested as soon as the screen starts.
        return true;
    }

    @Override
    public boolean isSupportBackKey () {
        return false;
    }

    @Nullable
    @Override
    public ImageView getImageView (@NonNull ImageDecorator.ImageType type) {
        // Image loading asks for views through this method, so before the decorator exists it gets
        // null instead of a crash.
        if (this.decorator == null) {
            return null;
        }

        return this.decorator.getImageView(type);
    }

    @NonNull
    @Override
    public ImageParam.Type getBaseImageType (@NonNull ImageDecorator.ImageType imageType) {
        // The background is requested with the large artist image type. All other image types use
        // the base class choice.
        switch (imageType) {
            case BACKGROUND:
                return ImageParam.Type.ARTIST_LARGE;

            default:
                break;
        }

        return super.getBaseImageType(imageType);
    }

    @Nullable
    @Override
    public String getImageUrl (@NonNull ImageDecorator.ImageType imageType, @NonNull ImageView imageView) {
        // Both the background and the thumbnail show the same artist image. The URL is sized from
        // the target view's layout width, and null is returned when no image exists.
        switch (imageType) {
            case BACKGROUND:
            case THUMBNAIL: {
                ArtistEnd artistEnd = ModelHelper.getResult(mDataHolder);
                Artist artist = artistEnd == null ? null : artistEnd.artist;
                Image image = artist == null ? null : artist.image;

                return image == null
                        ? null : image.getObsUrl(ViewUtils.getLayoutParamsWidth(imageView));
            }

            default:
                break;
        }

        return null;
    }

    /**
     * Handles the toolbar and header clicks: the follow button in the decorator and the
     * official-account badge in the toolbar. The Null model type reflects that these views carry
     * no row model.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Null> toolbarClickController =
            new BasicClickEventController.SimpleBasicClickEventController () {
                @Override
                public void onOtherwiseClick (View v, int id, int position, BaseModel baseModel, boolean isAbuse) {
                    onToolbarClick(v, id, position, (Null) baseModel, isAbuse);
                }

                protected void onToolbarClick(View v, int id, int position, Null baseModel, boolean isAbuse) {
                    // The base handling always runs first, before the view id is inspected.
                    super.onOtherwiseClick(v, id, position, baseModel, isAbuse);

                    // A single screen-name lookup serves both the follow events and the
                    // official-account events.
                    AnalysisManager.ScreenName screenName = ArtistDetailModelViewController.this.getScreenName();

                    switch (id) {
                        // A tap here sends a follow or unfollow request for the artist. The UI is
                        // toggled before the request is sent, and it is toggled back on failure.
                        case R.id.decorator_button: {
                            ArtistEnd artistEnd = ModelHelper.getResult(ArtistDetailModelViewController.this.mDataHolder);
                            final Artist artist = artistEnd == null ? null : artistEnd.artist;

                            if (artist != null) {
                                // isFollow is the state being requested. For example, an artist
                                // not yet followed gives true, which logs v3_Follow and sends
                                // FOLLOW_ARTIST.
                                boolean isFollow = !artist.isFollowed();

                                AnalysisManager.event(screenName == null ? null : screenName.name,
                                        isFollow ? "v3_Follow" : "v3_Unfollow");

                                // Update the UI first; reverted if the request fails.
                                toggleFollow(artist);

                                ApiRaw apiRaw;
                                if (isFollow) {
                                    apiRaw = ApiRaw.FOLLOW_ARTIST;
                                } else {
                                    apiRaw = ApiRaw.UNFOLLOW_ARTIST;
                                }

                                // On success the result goes to onFavoriteResult. Both failure
                                // kinds call toggleFollow a second time, restoring the previous
                                // state and count.
                                FavoriteHelper.performFavorite(ArtistDetailModelViewController.this.mFragment, apiRaw, artist.id,
                                        new FavoriteHelper.OnResult() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                onFavoriteResult(((Boolean) result));
                                            }

                                            @Override
                                            public void onApiFailed(Throwable throwable) {
                                                toggleFollow(artist);
                                            }

                                            @Override
                                            public void onFailed(Throwable throwable) {
                                                toggleFollow(artist);
                                            }

                                            // Success does nothing further, so the toggled state
                                            // stays as shown.
                                            public void onFavoriteResult (Boolean result) {
                                            }

                                            @Override
                                            public boolean isShowToastWhenFailed() {
                                                return true;
                                            }

                                            @Override
                                            public void onOfflineSave() {
                                            }
                                        }, false);
                            }
                            break;
                        }

                        case R.id.toolbar_right_image_btn: {
                            // Only a first tap opens the official account. Repeated taps fall
                            // through to the break.
                            if (!isAbuse) {
                                AnalysisManager.event(screenName == null ? null : screenName.name, "v3_Offical");

                                // The link is read from the current result at tap time rather than
                                // from the value used when the toolbar was built.
                                ArtistEnd artistEnd = ModelHelper.getResult(ArtistDetailModelViewController.this.mDataHolder);
                                if (artistEnd != null && artistEnd.artist != null) {
                                    Artist artist = artistEnd.artist;
                                    String link = artist.getOfficialAccountHomeLink();

                                    if (!TextUtils.isEmpty(link)) {
                                        // Builds a view intent for the link and tries to start it
                                        // with the given package and request code 0.
                                        Intent intent = IntentHelper.build(Intent.ACTION_VIEW, Uri.parse(link));
                                        FragmentActivity activity = ArtistDetailModelViewController.this.getActivity();

                                        // If the start attempt fails, the store page for that same
                                        // package is opened. On success the visit is logged with
                                        // the artist id.
                                        if (!ActivityStartHelper.startActivityForResultSafety(activity, intent, "jp.quatenex.line.android", 0)) {
                                            ActivityStartHelper.launchMarket(activity, "jp.quatenex.line.android");
                                        } else {
                                            ShareHelper.logOfficialAccount(artist.id);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                }

                // Flips the follow flag and adjusts the count. For example, not followed with 10
                // followers becomes followed with 11, and followed with 11 goes back to 10.
                final void toggleFollow (Artist artist) {
                    boolean isFollowed = !artist.isFollowed();

                    artist.setFollow(isFollowed);

                    if (isFollowed) {
                        ++artist.followerCount;
                    } else {
                        // The count never goes below zero: unfollowing at 0 leaves it at 0.
                        if (artist.followerCount > 0) {
                            --artist.followerCount;
                        } else {
                            artist.followerCount = 0;
                        }
                    }

                    // Pushes the new count and selection state to the header button. The decorator
                    // must already exist here, because this path does not check for null.
                    updateFollowState(artist);
                }
            };

    /**
     * Shows the follower count as button text and marks the button selected when followed. It
     * requires a non-null decorator.
     */
    private void updateFollowState (Artist artist) {
        decorator.setButtonText(MessageUtils.numberFormat(artist.followerCount));
        decorator.setButtonSelected(artist.isFollowed());
    }

    /**
     * Returns the loaded artist's id, or null while there is no response or artist. Every
     * separator handler skips navigation on that null.
     */
    private String getReferencedActivity () {
        ArtistEnd artistEnd = ModelHelper.getResult(mDataHolder);
        if (artistEnd == null) {
            return null;
        }

        Artist artist = artistEnd.artist;
        if (artist == null) {
            return null;
        }

        return artist.id;
    }

    @Override
    public void onDestroyView () {
        // After the base teardown, the ticket banner, if created, releases its own view resources.
        super.onDestroyView();

        if (this.ticketBannerView != null) {
            this.ticketBannerView.destroyView();
        }
    }
}
