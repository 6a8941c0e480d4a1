/*
 * Loads one album ranking (realtime, daily or weekly) and shows it in a two-column grid. The
 * constructor maps the content type to a one-letter path argument for the GET_ALBUM_RANK request.
 * Both the adapter's data holder and the infobar title read the AlbumRank result back through
 * ModelHelper.getResult(mDataHolder). Album taps go through the click controller, which logs an
 * analytics event for the tab and opens the album detail screen. The infobar is created only once
 * data exists, and it is the only layer returned.
 */
package com.linecorp.linemusic.android.contents.ranking;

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
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumRank;
import com.linecorp.linemusic.android.model.album.AlbumRankResponse;
import com.linecorp.linemusic.android.model.artist.Artist;

import java.util.List;

public class AlbumRankTabModelViewController extends AbstractTabModelViewController<AlbumRankResponse> {

    /**
     * Path values sent with GET_ALBUM_RANK, one for each known content type.
     */
    public static final String RANKING_PARAM_REALTIME = "r";
    public static final String RANKING_PARAM_DAILY = "d";
    public static final String RANKING_PARAM_WEEKLY = "w";

    /**
     * Stays null when the constructor gets a type other than the three known ones. In that case
     * getApiPathArgs returns null instead of an array.
     */
    private String rankingParam;

    /**
     * Keeps the raw content type so click and page-selected handling can choose the tab-specific
     * analytics event.
     */
    private int rankType;

    public AlbumRankTabModelViewController(int contentType) {
        rankType = contentType;
        // Example: CONTENT_TYPE_WEEKLY (3) sets rankingParam to "w". UNDEFINED (0) leaves it null.
        switch (rankType) {
            case AlbumRankTabFragment.CONTENT_TYPE_REALTIME: {
                rankingParam = RANKING_PARAM_REALTIME;
            } break;

            case AlbumRankTabFragment.CONTENT_TYPE_DAILY: {
                rankingParam = RANKING_PARAM_DAILY;
            } break;

            case AlbumRankTabFragment.CONTENT_TYPE_WEEKLY: {
                rankingParam = RANKING_PARAM_WEEKLY;
            } break;

        }
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // The base handling runs first, then one event is logged for this tab. An unknown type
        // logs nothing.
        switch (rankType) {
            case AlbumRankTabFragment.CONTENT_TYPE_REALTIME: {
                AnalysisManager.event("v3_Chart_AlbumsTop100End", "v3_RealtimeTab");
            } break;

            case AlbumRankTabFragment.CONTENT_TYPE_DAILY: {
                AnalysisManager.event("v3_Chart_AlbumsTop100End", "v3_DailyTab");
            } break;

            case AlbumRankTabFragment.CONTENT_TYPE_WEEKLY: {
                AnalysisManager.event("v3_Chart_AlbumsTop100End", "v3_WeeklyTab");
            } break;
        }
    }

    /**
     * Each override casts the incoming BaseModel to Album. The models this controller receives
     * must therefore be Album instances or null.
     */
    private final BasicClickEventController<Album> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public Album getAlbum(int position, BaseModel model) {
            return toAlbum(position, (Album) model);
        }

        @Override
        public List getArtistList(int position, BaseModel model) {
            return getAlbumArtists(position, (Album) model);
        }

        @Override
        public Image getImage(int position, BaseModel model) {
            return getAlbumImage(position, (Album) model);
        }

        @Override
        public void onOtherwiseClick(View v, int viewId, int position, BaseModel model, boolean isAbuse) {
            handleAlbumClick(v, viewId, position, (Album) model, isAbuse);
        }

        // These hooks pass album data straight through. getAlbumImage returns null when the album
        // is null.
        protected Album toAlbum(int position, Album album) {
            return album;
        }

        protected Image getAlbumImage(int position, Album album) {
            return album != null ? album.image : null;
        }

        protected List<Artist> getAlbumArtists(int position, Album album) {
            return album.artistList;
        }

        @Override
        public AbstractAdapterItem<Album> getAdapterItem() {
            // Returns the field set in instantiateRecyclerViewAdapter, so it is null until the
            // adapter has been created.
            return albumAdapterItem;
        }

        // The base click handling always runs first. For a repeated tap nothing is logged and no
        // detail page opens.
        protected void handleAlbumClick(View v, int viewId, int position, Album album, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, album, isAbuse);

            if(isAbuse)
                return;

            // The event name depends on the tab, and the album is passed as the event payload. An
            // unknown rankType skips logging but still reaches the navigation below.
            switch (rankType) {
                case AlbumRankTabFragment.CONTENT_TYPE_REALTIME: {
                    AnalysisManager.event("v3_Chart_AlbumsTop100End_Realtime", "v3_SelectAlbums", album);
                } break;

                case AlbumRankTabFragment.CONTENT_TYPE_DAILY: {
                    AnalysisManager.event("v3_Chart_AlbumsTop100End_Daily", "v3_SelectAlbums", album);
                } break;

                case AlbumRankTabFragment.CONTENT_TYPE_WEEKLY: {
                    AnalysisManager.event("v3_Chart_AlbumsTop100End_Weekly", "v3_SelectAlbums", album);
                } break;

            }

            // A null album opens nothing. Otherwise the detail screen is opened by album id, with
            // null for the remaining arguments.
            if(album != null) {
                AlbumDetailFragment.startFragment(getActivity(), album.id, null, null);
            }

        }
    };

    /**
     * The list is read again on every call. It is null until a result exists. After that, the rank
     * list goes through ModelHelper.setViewType with the value 10 before it is returned for
     * display.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Album> dataHolder = new SimpleAdapterDataHolder<Album>() {
        @Nullable
        @Override
        public List<Album> getDisplayList() {
            final AlbumRank data = ModelHelper.getResult(mDataHolder);

            return data == null ? null : ModelHelper.setViewType(data.lineRankList, 10);
        }
    };

    /**
     * Null until inflateObject handles INFOBAR with non-null data. getLayers returns the field as
     * it is, so that array holds null before then.
     */
    private InfoBarLayout infoBarLayout;
    private AlbumAdapterItem albumAdapterItem;

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View containerRoot, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated view is returned without being added to the
        // container.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false); // id : v3_layerview_list_layout
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The adapter item is kept in a field so the click controller's getAdapterItem can return
        // it. It is the adapter's only item type.
        this.albumAdapterItem = new AlbumAdapterItem(mFragment, dataHolder, clickEventController);

        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
           this.albumAdapterItem
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Two columns, so albums are laid out two per row.
        return new GridLayoutManager(context, 2);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View parentView, AlbumRankResponse dataHolder) {
        // Nothing is inflated before data arrives, and every type returns null in that case.
        if(dataHolder == null)
            return null;

        switch (type) {
            case INFOBAR:
                // Built once and reused. Infobar clicks go through the same click controller as
                // the album taps.
                if(infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.NONE);
                    infoBarLayout.applyOnClickListener(clickEventController);
                }
                return infoBarLayout;
            default:
                return null;
        }
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        return new View[] {
                infoBarLayout
        };
    }

    @Nullable
    @Override
    protected String getTitle(@NonNull TitleType type) {
        switch (type) {
            case INFOBAR:
                // The infobar shows the title of the ranking result, or null before any result
                // exists.
                final AlbumRank data = ModelHelper.getResult(mDataHolder);
                return data != null ? data.title : null;
            default:
                return null;
        }
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void showEmptyView() {
        // Shows the shared empty-content view, with its clicks routed to the same controller.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickEventController));
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public RequestController<AlbumRankResponse> onCreateRequestController(@NonNull final DataHolder<AlbumRankResponse> dataHolder) {
        // Requests GET_ALBUM_RANK with this tab's path value as the only path argument. For
        // example, the daily tab sends {"d"}. isFullApi does not change either value, and
        // responses are handled by DefaultRequestCallback.
        return new ApiRequestController<AlbumRankResponse>(dataHolder) {

            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean isFullApi) {
                        return ApiRaw.GET_ALBUM_RANK;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean isFullApi) {
                        if (rankingParam == null)
                            return null;

                        return new String[]{rankingParam};
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<AlbumRankResponse> instantiateRequestCallback(@NonNull DataHolder<AlbumRankResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }
}
