/*
 * Shows the playlist list of a search result screen. It serves two Mode values: plain playlist
 * search, and playlists that include given tracks. The data holder flattens the merged response in
 * mDataHolder, PlaylistSearchEndAdapterItem draws the rows, and a more-loading footer requests
 * further pages. The mode in mParameter changes the toolbar title, the analytics names and the
 * click-log category. The track id list read in onRestoreParam is passed on when a playlist is
 * opened. instantiateRecyclerViewAdapter must run before any failed merge or click, since it alone
 * assigns adapterItem and loadingListener.
 */
package com.linecorp.linemusic.android.contents.search.end;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.search.SearchClickLog;
import com.linecorp.linemusic.android.contents.search.SearchClickLogHelper;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.search.SearchPlaylist;
import com.linecorp.linemusic.android.model.search.SearchPlaylistResponse;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSearchEndModelViewController extends AbstractSearchEndModelViewController<SearchPlaylistResponse>
{
    // Arguments
    private ArrayList<String> trackIdList;

    // ETC
    private PlaylistSearchEndAdapterItem adapterItem;
    /**
     * Set only in instantiateRecyclerViewAdapter and used without a null check in
     * onExceptionMergeResponse.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener loadingListener;

    /**
     * Sends every non-specific click through handleOtherwiseClick, and gives the base controller
     * the current adapter item, which is null before the adapter exists.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Playlist> clickEventController
            = new BasicClickEventController.SimpleBasicClickEventController<Playlist>()
    {
        @Override
        public void onOtherwiseClick(View v, int id, int position, Playlist item, boolean isAbuse)
        {
            handleOtherwiseClick(v, id, position, item, isAbuse);
        }

        @Override
        public AbstractAdapterItem<Playlist> getAdapterItem()
        {
            return adapterItem;
        }

        protected void handleOtherwiseClick(View v, int id, int position, Playlist item, boolean isAbuse)
        {
            // The base handling always runs, even for clicks flagged as abuse.
            super.onOtherwiseClick(v, id, position, item, isAbuse);

            // An abusive click ends here, without navigation, analytics or a click log.
            if (isAbuse)
            {
                return;
            }

            // The info bar's extra-info view opens the sort dialog instead of selecting a
            // playlist.
            if (id == R.id.infobar_right_extra_info)
            {
                showOrderDialog();
            }
            else
            {
                // Analysis : send the select event for the current screen
                AnalysisManager.ScreenName screenName = getReferencedActivity();
                // Null for any order without a mapping in getScreenName, and the select event is
                // then skipped.
                if (screenName != null)
                {
                    AnalysisManager.event(screenName.name, "v3_SelectPlaylist", item);
                }

                // Passes the playlist object itself and trackIdList. trackIdList is null when the
                // search started without track ids.
                PlaylistEndFragment.startFragment(getActivity(), item, trackIdList, new AnalysisManager.ScreenName("v3_PlaylistEnd_UnknownEnd"));

                SearchClickLog.CategoryType categoryType = SearchClickLog.CategoryType.PLAYLIST;
                // Playlists found by track are logged under their own category, so the two modes
                // stay apart in the click log.
                if (mParameter.mode == SearchEndFragment.Mode.PLAYLIST_BY_TRACK)
                {
                    categoryType = SearchClickLog.CategoryType.PLAYLIST_BY_TRACKS;
                }
                SearchClickLogHelper.getInstance().sendLog(mParameter.keyword, categoryType, position, item.id);
            }
        }
    };

    /**
     * Builds a new list on each call from the latest merged response.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> dataHolder = new SimpleAdapterDataHolder<Playlist>()
    {
        @Nullable
        @Override
        public List<Playlist> getDisplayList()
        {
            SearchPlaylistResponse response = mDataHolder.get();
            if (response == null)
            {
                return null;
            }

            SearchPlaylist searchSearch = response.result;
            if (searchSearch == null)
            {
                return null;
            }

            MoreList<Playlist> moreList = searchSearch.searchResult;
            // Null, not an empty list, marks each missing or empty level. A MoreList with size() 0
            // is rejected before itemList is read.
            if (moreList == null || moreList.size() == 0)
            {
                return null;
            }

            List<Playlist> itemList = moreList.itemList;
            if (itemList == null || itemList.isEmpty())
            {
                return null;
            }

            // A new list of the same Playlist instances, so the viewType write below changes the
            // models kept in the response.
            List<Playlist> displayList = new ArrayList<>();

            Playlist playlist;
            for (int i = 0, size = itemList.size(); i < size; i++ )
            {
                playlist = itemList.get(i);
                // 0 is PlaylistSearchEndAdapterItem.TYPE_IMAGE_ITEM, its only accepted type. Any
                // other value would make it throw.
                playlist.viewType = 0;
                displayList.add(playlist);
            }

            return displayList;
        }
    };

    // ------------------------------------------------------
    // <Params>
    // ------------------------------------------------------

    @Override
    public void onRestoreParam(@NonNull Bundle params)
    {
        // After the base restore, the optional track ids are read under the key SearchEndFragment
        // writes. The value is null when startFragment left it out because the list was null or
        // empty.
        super.onRestoreParam(params);
        trackIdList = params.getStringArrayList(SearchEndFragment.PARAM_TRACK_ID_LIST);
    }


    // ------------------------------------------------------
    // <Init UI>
    // ------------------------------------------------------

    @Override
    public BasicClickEventController<?> getBasicClickEventController()
    {
        // The single field instance is shared by the adapter item and the base class.
        return clickEventController;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context)
    {
        // Loading Item
        loadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView)
        {
            @Override
            public boolean isMoreable()
            {
                // Paging continues only while both the base listener and ModelHelper.hasMore on
                // mDataHolder allow it.
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading()
            {
                super.dispatchMoreLoading();
                // Runs after the base dispatch and asks for more data with requestApi(false).
                requestApi(false);
            }
        };

        // Adapter items.
        RecyclerViewAdapter.AdapterItem[] adapterItems = new RecyclerViewAdapter.AdapterItem[2];

        // The row item shares this controller's data holder and click controller, and is stored
        // for getAdapterItem.
        adapterItem = new PlaylistSearchEndAdapterItem(mFragment, dataHolder, clickEventController);
        // Slot 0 holds the playlist rows and slot 1 holds the loading footer.
        adapterItems[0] = adapterItem;

        MoreLoadingAdapterItem lodingAdapterItem = new MoreLoadingAdapterItem(loadingListener);
        adapterItems[1] = lodingAdapterItem;

        return new RecyclerViewAdapter(context, adapterItems, this);
    }

    @Override
    protected void onMergeResponse(SearchPlaylistResponse response)
    {
        super.onMergeResponse(response);
        // Folds the new response into mDataHolder, which getDisplayList reads on its next call.
        ModelHelper.merge(mDataHolder, response);
    }

    @Override
    protected void onExceptionMergeResponse(@NonNull Exception e)
    {
        super.onExceptionMergeResponse(e);
        // Lets the footer react to the failure, so it depends on the adapter being built first.
        loadingListener.handleResponse(e);
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type)
    {
        switch (type)
        {
            case TOOLBAR:
            {
                // A missing parameter or any mode other than PLAYLIST_BY_TRACK gives the plain
                // playlist header.
                if (mParameter == null || mParameter.mode != SearchEndFragment.Mode.PLAYLIST_BY_TRACK)
                {
                    return ResourceHelper.getString(R.string.search_header_playlist);
                }

                String string = ResourceHelper.getString(R.string.search_header_playlist_include);
                // In by-track mode the title is the keyword, a space, then the include-header
                // string. For example, a keyword K gives "K " followed by that string.
                return mParameter.keyword + " " + string;
            }

            default:
            {
                // Title types other than TOOLBAR get no text.
                return null;
            }
        }
    }

    @Nullable
    @Override
    public String getDominantColor()
    {
        // No dominant colour is given for playlist results.
        return null;
    }

    @Override
    protected String getBasicInfoLayerText(int count)
    {
        // The info-layer text is chosen by the result count from the base class.
        return ResourceHelper.getBasicInfoLayerPlaylist(count);
    }

    @Override
    protected InfoBarLayout.InfoBarType getInfoBarType()
    {
        // The ORDER bar exposes the extra-info view that the click handler turns into the sort
        // dialog.
        return InfoBarLayout.InfoBarType.ORDER;
    }

    @Override
    protected void onOderTypeChanged(OrderType orderType)
    {
        boolean isByTrack;
        // The by-track test matches getScreenName and getTitle: a null mParameter counts as plain
        // playlist mode.
        if (mParameter == null || mParameter.mode != SearchEndFragment.Mode.PLAYLIST_BY_TRACK)
        {
            isByTrack = false;
        }
        else
        {
            isByTrack = true;
        }

        // The event name depends on the mode, and the event value is the chosen order's eventName.
        AnalysisManager.event(isByTrack ? "v3_Search_SearchResults_PlaylistsWithSongsEnd_SortByMenu" : "v3_Search_SearchResults_PlaylistsEnd_SortByMenu", orderType.eventName);
    }

    @Override
    protected AnalysisManager.ScreenName getScreenName(OrderType orderType)
    {
        boolean isByTrack;
        // Same mode test as onOderTypeChanged, so the screen names and sort events agree.
        if (mParameter == null || mParameter.mode != SearchEndFragment.Mode.PLAYLIST_BY_TRACK)
        {
            isByTrack = false;
        }
        else
        {
            isByTrack = true;
        }

        // POPULARITY, LATEST and ACCURACY each have two names, one per mode. Any other order
        // returns null.
        switch (orderType)
        {
            case POPULARITY:
                return new AnalysisManager.ScreenName(isByTrack ?
                        "v3_Search_SearchResults_PlaylistsWithSongsEnd_SortByPopular" : "v3_Search_SearchResults_PlaylistsEnd_SortByPopular");
            case LATEST:
                return new AnalysisManager.ScreenName(isByTrack ?
                        "v3_Search_SearchResults_PlaylistsWithSongsEnd_SortByLatest" : "v3_Search_SearchResults_PlaylistsEnd_SortByLatest");
            case ACCURACY:
                return new AnalysisManager.ScreenName(isByTrack ?
                        "v3_Search_SearchResults_PlaylistsWithSongsEnd_SortByAccuracy" : "v3_Search_SearchResults_PlaylistsEnd_SortByAccuracy");
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata()
    {
        // No list metadata is given for playlist results.
        return null;
    }

    // Analysis : Return the screen name for the current order type
    private AnalysisManager.ScreenName getReferencedActivity()
    {
        // Looks up the analytics screen for the current sort order. It can be null, and the click
        // handler checks for that.
        return getScreenName(getOrderType());
    }
}
