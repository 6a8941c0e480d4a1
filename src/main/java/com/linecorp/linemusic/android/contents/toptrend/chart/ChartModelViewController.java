/*
 * Builds the chart tab's recycler sections from the layout codes in the chart response, one
 * adapter item per code that createAdapterItem recognises, keyed by code in a LinkedHashMap so
 * screen order follows the response. After a successful fetch, dispatchApiOnPreSuccess lets the
 * base class handle the response and then rebuilds the adapter items.
 * prepareBasicClickEventController configures every item's click controller against the fragment
 * and adapter. Each ChartClickEventController is an inner instance that reads the outer
 * controller's activity and data holder. It sends section-title taps to the matching ranking
 * screen, and row taps to album detail, genre pages or playback.
 */
package com.linecorp.linemusic.android.contents.toptrend.chart;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.category.GenreMetaPagerFragment;
import com.linecorp.linemusic.android.contents.listenedtrack.ListenedDisplayTrackEndFragment;
import com.linecorp.linemusic.android.contents.listenedtrack.ListenedDisplayType;
import com.linecorp.linemusic.android.contents.ranking.AlbumRankPagerFragment;
import com.linecorp.linemusic.android.contents.ranking.BgmMelodyRankEndFragment;
import com.linecorp.linemusic.android.contents.ranking.TrackRankPagerFragment;
import com.linecorp.linemusic.android.contents.toptrend.TopTrendClickEventController;
import com.linecorp.linemusic.android.contents.toptrend.TopTrendCommonModelViewController;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.GenreListAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.LineAlbumRankingAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.ListenedDisplayTrackRankingAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.RankingAdapterItem;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendItem;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The chart tab: song, album and melody rankings, the user ranking and the genre list, in the
 * order of the chart response's layout list.
 */
public class ChartModelViewController extends TopTrendCommonModelViewController {

    @NonNull
    @Override
    public ApiRaw getApiRaw() {
        return ApiRaw.GET_CHART;
    }

    @Override
    public void dispatchApiOnPreSuccess(boolean entireLoad, @Nullable TopTrendResponse response) {
        super.dispatchApiOnPreSuccess(entireLoad, response);
        // Called after super, so the base class handles the response before the adapter items are
        // rebuilt.
        instantiateAdapterItems(false);
    }

    @Override
    public void prepareBasicClickEventController() {
        // Without a fragment or an adapter there is nothing to bind the controllers to, so none is
        // prepared.
        if (mFragment == null || mRecyclerViewAdapter == null) {
            return;
        }

        for (RecyclerViewAdapter.AdapterItem adapterItem : mRecyclerViewAdapter.getAdapterItems()) {
            // The cast expects each item's controller to be a TopTrendClickEventController, as
            // every controller made by createAdapterItem is; an item with no controller is
            // skipped.
            final TopTrendClickEventController<?> clickEventController = (TopTrendClickEventController<?>) adapterItem.getBasicClickEventController();
            if (clickEventController != null) {
                clickEventController.prepare(mFragment, mRecyclerViewAdapter);
                clickEventController.prepareViewMode(this);
                clickEventController.prepareSeparateItemEvent(R.id.separate_layout, null);
                clickEventController.prepareListMetadataAccessible(clickEventController.getListMetadataAccessible());
                // Only track sections get the album tap on the thumbnail: USER_RANKING gets
                // R.id.thumbnail_image, while LINE_ALBUM_RANKING and GENRE_LIST get -1.
                clickEventController.prepareAlbumDetailEvent(isTrackType(clickEventController.getType()) ? R.id.thumbnail_image : -1);
            }
        }
    }

    /**
     * These are the sections whose rows hold Track or WrapTrack models; the result decides the
     * thumbnail album tap and whether list metadata is made for playback.
     */
    private static boolean isTrackType(TopTrend.Type type) {
        return type == TopTrend.Type.LINE_RANKING || type == TopTrend.Type.BGM_MELODY_RANKING || type == TopTrend.Type.USER_RANKING;
    }

    @Override
    public LinkedHashMap<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>> createLayoutAdapterItemGroup() {
        // The response's layout codes decide both which sections appear and their order on screen.
        final List<String> layouts = ModelHelper.getResult(mDataHolder).layoutList;
        final LinkedHashMap<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterItemGroup = new LinkedHashMap<>();
        for (String layout : layouts) {
            // Blank codes are skipped and don't count as the first section.
            if (TextUtils.isEmpty(layout)) {
                continue;
            }

            // The first section is drawn without the separator's top line.
            final boolean first = adapterItemGroup.isEmpty();
            // first stays true until something is put into the map. A type with no case in
            // createAdapterItem yields null and leaves it true, so for layouts [blank, songs,
            // genres] the songs section gets the FIRST separator and genres the plain one.
            final RecyclerViewAdapter.AdapterItem<? extends BaseModel> adapterItem = createAdapterItem(TopTrend.Type.codeOf(layout), first);
            if (adapterItem != null) {
                // A repeated layout code replaces the earlier item but keeps the key's original
                // position, since a LinkedHashMap keeps insertion order when a key is put again.
                adapterItemGroup.put(layout, adapterItem);
            }
        }
        return adapterItemGroup;
    }

    private RecyclerViewAdapter.AdapterItem<? extends BaseModel> createAdapterItem(TopTrend.Type type, boolean first) {
        // Only the first section drops the separator's top line; USER_RANKING ignores this and
        // always uses CHART_USER_RANKING.
        final ItemSeparatorLayout.Type separatorType = first ? ItemSeparatorLayout.Type.SUB_TITLE_SUPPORT_FIRST : ItemSeparatorLayout.Type.SUB_TITLE_SUPPORT;
        switch (type) {
            case LINE_RANKING:
                return RankingAdapterItem.newInstance(mFragment, mDataHolder, type, new ChartClickEventController<Track>(type), separatorType, "v3_Chart_SongsTop100");
            case BGM_MELODY_RANKING:
                return RankingAdapterItem.newInstance(mFragment, mDataHolder, type, new ChartClickEventController<Track>(type), separatorType, "v3_Chart_BGMMelodyTop100");
            case LINE_ALBUM_RANKING:
                return LineAlbumRankingAdapterItem.newInstance(mFragment, mDataHolder, type, new ChartClickEventController<Album>(type), separatorType);
            case USER_RANKING:
                return ListenedDisplayTrackRankingAdapterItem.newInstance(mFragment, mDataHolder, type, new ChartClickEventController<WrapTrack>(type),
                        ItemSeparatorLayout.Type.CHART_USER_RANKING, "v3_Chart_UserPlayTop50", ListenedDisplayType.USER);
            case GENRE_LIST:
                return GenreListAdapterItem.newInstance(mFragment, mDataHolder, type, new ChartClickEventController<Genre>(type), separatorType);
        }
        // Types without a case here give no section; createLayoutAdapterItemGroup leaves the null
        // out of the map.
        return null;
    }

    /**
     * Non-static, so each controller can reach the outer controller's activity, data holder and
     * requestPlay; one is made per section and fixed to that section's type.
     */
    class ChartClickEventController<T extends BaseModel> extends TopTrendClickEventController<T> {
        ChartClickEventController(@NonNull TopTrend.Type type) {
            super(type, getLayoutAdapterItemGroup());
        }

        @Override
        public void onSeparatorClick(int layoutPosition, T model) {
            // The base handling runs first; when no activity is attached, nothing is logged and no
            // screen is opened.
            super.onSeparatorClick(layoutPosition, model);

            final FragmentActivity activity = ChartModelViewController.this.getActivity();
            if (activity == null) {
                return;
            }

            // Each title tap logs the section's module-title event and then opens its full list;
            // GENRE_LIST has no case, so its title tap does nothing beyond the base handling.
            switch (getType()) {
                case LINE_RANKING:
                    AnalysisManager.event("v3_Chart_SongsTop100", "v3_SelectModuleTitle");
                    TrackRankPagerFragment.startFragmentChartType(activity);
                    break;
                case BGM_MELODY_RANKING:
                    AnalysisManager.event("v3_Chart_BGMMelodyTop100", "v3_SelectModuleTitle");
                    BgmMelodyRankEndFragment.startFragment(activity);
                    break;
                case LINE_ALBUM_RANKING:
                    AnalysisManager.event("v3_Chart_AlbumsTop100", "v3_SelectModuleTitle");
                    AlbumRankPagerFragment.startFragment(activity);
                    break;
                case USER_RANKING:
                    AnalysisManager.event("v3_Chart_UserPlayTop50", "v3_SelectModuleTitle");
                    // The title comes from the current data; when no trend item is found, the user
                    // rank screen gets a null title.
                    final TopTrendItem item = getType().getTrendItem(mDataHolder.get());
                    ListenedDisplayTrackEndFragment.startUserRankFragment(activity, item == null ? null : item.title);
                    break;
            }
        }

        @Override
        public void onOtherwiseClick(View view, int viewId, int layoutPosition, T model, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, layoutPosition, model, isAbuse);
            // A row flagged as abuse stops after the base handling, so no event is logged and
            // nothing opens or plays.
            if (isAbuse) {
                return;
            }

            final FragmentActivity activity = ChartModelViewController.this.getActivity();
            // The model's class decides the action: an Album opens album detail, a Genre opens the
            // genre pages, and a Track or WrapTrack plays.
            if (model instanceof Album) {
                final Album album = (Album) model;
                AnalysisManager.event("v3_Chart_AlbumsTop100", "v3_SelectAlbum", album);
                AlbumDetailFragment.startFragment(activity, album.id, null, new AnalysisManager.ScreenName("v3_AlbumEnd"));
            } else if (model instanceof Genre) {
                final Genre genre = (Genre) model;
                AnalysisManager.event("v3_Chart_GenreTop100_T", "v3_SelectGenre");
                GenreMetaPagerFragment.startFragment(activity, genre.id, genre.name);
            } else if (model instanceof Track || model instanceof WrapTrack) {
                // list metadata is prepared in prepareBasicClickEventController()
                requestPlay(false, false, model, null, null);
            }
        }

        @Override
        public Album getAlbum(int layoutPosition, T model) {
            // Unwraps a WrapTrack to its track; any other model type, or a WrapTrack whose track
            // is null, gives a null album.
            final Track track = model instanceof WrapTrack ? ((WrapTrack) model).track : model instanceof Track ? (Track) model : null;
            return track == null ? null : track.album;
        }

        @Override
        public ListMetadata getListMetadataAccessible() {
            // Track sections get metadata built from the type's code with a null second value; for
            // example LINE_RANKING gets ListMetadataImpl(LINE_RANKING.code, null), while
            // LINE_ALBUM_RANKING gets null.
            return isTrackType(getType()) ? new ListMetadataImpl(getType().code, null) : null;
        }
    }
}
