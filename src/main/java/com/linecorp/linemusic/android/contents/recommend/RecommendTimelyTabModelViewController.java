/*
 * Shows one tab of timely theme playlists. onRestoreParam reads the tab's TimelyType from its
 * arguments, and getApiPath puts that type's code into a GET_TIMELYTHEME_TODAY request. On success
 * each returned playlist is tagged with view type 1, and the data holder then serves the playlist
 * list to a single PlaylistAdapterItem. A tapped playlist is logged and opened in the playlist end
 * screen. onRestoreParam must run before getApiPath, because getApiPath dereferences timelyType.
 */
package com.linecorp.linemusic.android.contents.recommend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.app.AbstractListTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.recommend.RecommendTimelyThemePlaylist;
import com.linecorp.linemusic.android.model.recommend.RecommendTimelyThemePlaylistResponse;
import com.linecorp.linemusic.android.model.recommend.TimelyType;

import java.util.List;

public class RecommendTimelyTabModelViewController extends
        AbstractListTabModelViewController<RecommendTimelyThemePlaylistResponse> {
    /**
     * Set only in onRestoreParam. It is null until then, or if the arguments lack the key.
     */
    private TimelyType timelyType;

    /**
     * Reads mDataHolder on each call. A missing result, a missing list and an empty list all
     * return null, so the adapter sees the three cases alike.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        @Override
        @Nullable
        public List<Playlist> getDisplayList() {
            RecommendTimelyThemePlaylist result = ModelHelper.getResult(mDataHolder);
            if (result == null || result.playlistList == null
                    || result.playlistList.size() == 0) {
                return null;
            }
            return result.playlistList.getItemList();
        }
    };

    /**
     * Rows, adapter item and empty view share this controller. Each click's model is cast to
     * Playlist.
     */
    private final BasicClickEventController<Playlist> clickController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        public void onOtherwiseClick(View view, int viewId, int itemPosition, BaseModel model, boolean isAbuse) {
            handlePlaylistClick(view, viewId, itemPosition, (Playlist) model, isAbuse);
        }

        protected void handlePlaylistClick(View view, int viewId, int itemPosition, Playlist playlist, boolean isAbuse) {
            // The base handling runs even for null items or repeated taps; only the analytics and
            // navigation below are skipped.
            super.onOtherwiseClick(view, viewId, itemPosition, playlist, isAbuse);
            // The analytics event and the navigation below need a real playlist and a first tap.
            if (playlist == null || isAbuse) {
                return;
            }

            // The selection is logged under the timely theme screen's name. The playlist end
            // screen then gets a screen name that PlaylistHelper derives from the playlist.
            AnalysisManager.event("v3_Home_RecommendEnd_TimelyThemeEnd", "v3_SelectPlaylist", playlist);
            final AnalysisManager.ScreenName screenName = PlaylistHelper.getRecommendScreenName(playlist);
            PlaylistEndFragment.startFragment(getActivity(), playlist, screenName);
        }
    };

    @Override
    public void onRestoreParam(@NonNull Bundle args) {
        super.onRestoreParam(args);
        // The key comes from RecommendTimelyPagerFragment. An absent entry leaves timelyType null,
        // and a value of another type makes this cast throw.
        timelyType = (TimelyType) args.getSerializable(RecommendTimelyPagerFragment.PARAM_TAB_TIMELYTHEME_TYPE);
    }

    @NonNull
    @Override
    public ApiRaw getApiRaw() {
        return ApiRaw.GET_TIMELYTHEME_TODAY;
    }

    @Nullable
    @Override
    public String[] getApiPath() {
        // The one path segment is the type's code. If timelyType is still null this throws
        // NullPointerException.
        return new String[]{timelyType.code};
    }

    @Override
    public void dispatchAtSuccess(boolean entireLoad, @Nullable RecommendTimelyThemePlaylistResponse result) {
        // The base dispatch runs first. The view type is then set only when the result, its inner
        // result and its playlist list are all present.
        super.dispatchAtSuccess(entireLoad, result);
        if (result == null || result.result == null || result.result.playlistList == null) {
            return;
        }
        ModelHelper.setViewType(result.result.playlistList.getItemList(), 1);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickController;
    }

    @Override
    public RecyclerViewAdapter.AdapterItem<?>[] getAdapterItems() {
        // A new PlaylistAdapterItem is created on each call, bound to the shared data holder and
        // click controller.
        return new RecyclerViewAdapter.AdapterItem[]{
                new PlaylistAdapterItem(mFragment, playlistDataHolder, clickController)
        };
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        // This tab provides no list metadata.
        return null;
    }

    @Override
    public void showEmptyView() {
        // The empty view is built with clickController, so its clicks go through the same handler
        // as the playlist rows.
        final LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickController);
        setEmptyView(emptyView);
    }
}
