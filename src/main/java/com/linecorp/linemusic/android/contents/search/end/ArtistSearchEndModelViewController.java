/*
 * Shows the artist list of a search result screen and lets the user open an artist or change the
 * sort order. The anonymous data holder reads the response in mDataHolder and flattens it into a
 * display list. ArtistSearchEndAdapterItem draws that list, and a MoreLoadingAdapterItem footer
 * asks for further pages through requestApi(false). New responses are merged into mDataHolder, and
 * failures are passed to the loading listener. instantiateRecyclerViewAdapter must run before any
 * failed merge or item click, because it is the only place that assigns adapterItem and
 * loadingListener.
 */
package com.linecorp.linemusic.android.contents.search.end;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.search.SearchClickLog;
import com.linecorp.linemusic.android.contents.search.SearchClickLogHelper;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.search.SearchArtist;
import com.linecorp.linemusic.android.model.search.SearchArtistResponse;

import java.util.ArrayList;
import java.util.List;

public class ArtistSearchEndModelViewController extends AbstractSearchEndModelViewController<SearchArtistResponse>
{
    /**
     * Stays null until instantiateRecyclerViewAdapter runs, so getAdapterItem on the click
     * controller returns null before then.
     */
    private ArtistSearchEndAdapterItem adapterItem;
    /**
     * Assigned only in instantiateRecyclerViewAdapter, and onExceptionMergeResponse dereferences
     * it without a check.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener loadingListener;

    /**
     * Sends every non-specific click through handleOtherwiseClick, and exposes the current adapter
     * item to the base controller.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Artist> clickEventController
            = new BasicClickEventController.SimpleBasicClickEventController<Artist>()
    {
        @Override
        public void onOtherwiseClick(View v, int id, int position, Artist item, boolean isAbuse)
        {
            handleOtherwiseClick(v, id, position, item, isAbuse);
        }

        @Override
        public AbstractAdapterItem<Artist> getAdapterItem()
        {
            return adapterItem;
        }

        protected void handleOtherwiseClick(View v, int id, int position, Artist item, boolean isAbuse)
        {
            // Base handling runs first, so a repeated tap still gets the default behaviour before
            // this method returns.
            super.onOtherwiseClick(v, id, position, item, isAbuse);

            // A click flagged as abuse still reaches the base handler above, but it opens nothing
            // and logs nothing.
            if (isAbuse)
            {
                return;
            }

            // The info bar's extra-info view opens the sort dialog and is not counted as an artist
            // selection.
            if (id == R.id.infobar_right_extra_info)
            {
                showOrderDialog();
            }
            else
            {
                // Analysis : send the select event for the current screen
                AnalysisManager.ScreenName screenName = getReferencedActivity();
                // getScreenName gives a name only for POPULARITY and ACCURACY, so the select event
                // is skipped for any other sort order.
                if (screenName != null)
                {
                    AnalysisManager.event(screenName.name, "v3_SelectArtist", item);
                }

                // Opens the artist detail screen by id, with a fixed screen name for the
                // destination, whatever the current sort order is.
                ArtistDetailFragment.startFragment(getActivity(), item.id, new AnalysisManager.ScreenName("v3_ArtistEnd"));
                // The click log records the search keyword, the ARTIST category, the adapter
                // position and the artist id.
                SearchClickLogHelper.getInstance().sendLog(mParameter.keyword, SearchClickLog.CategoryType.ARTIST, position, item.id);
            }
        }
    };

    /**
     * Builds a new list on each call straight from the latest merged response, so it always
     * reflects what mDataHolder holds now.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Artist> dataHolder = new SimpleAdapterDataHolder<Artist>()
    {
        @Nullable
        @Override
        public List<Artist> getDisplayList()
        {
            SearchArtistResponse response = mDataHolder.get();
            if (response == null)
            {
                return null;
            }

            SearchArtist searchArtist = response.result;
            if (searchArtist == null)
            {
                return null;
            }

            MoreList<Artist> moreList = searchArtist.searchResult;
            // Each missing or empty level returns null rather than an empty list, and a MoreList
            // whose size() is 0 is rejected before itemList is read.
            if (moreList == null || moreList.size() == 0)
            {
                return null;
            }

            List<Artist> itemList = moreList.itemList;
            if (itemList == null || itemList.isEmpty())
            {
                return null;
            }

            // The list is new, but its Artist objects are the same instances held in the response,
            // so the viewType write below changes the stored model.
            List<Artist> displayList = new ArrayList<>();

            Artist artist;
            for (int i = 0, size = itemList.size(); i < size; i++ )
            {
                artist = itemList.get(i);
                // Every entry is set to view type 0, whatever value it had before.
                artist.viewType = 0;
                displayList.add(artist);
            }

            return displayList;
        }
    };

    @Override
    public BasicClickEventController<?> getBasicClickEventController()
    {
        // Returns the single field instance, so the adapter item and the base class share one
        // controller.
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
                // Paging continues only while the base listener allows it and ModelHelper.hasMore
                // reports more data in mDataHolder.
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading()
            {
                // The base dispatch runs first, and then another request is issued with
                // requestApi(false).
                super.dispatchMoreLoading();
                requestApi(false);
            }
        };

        // Adapter items.
        RecyclerViewAdapter.AdapterItem[] adapterItems = new RecyclerViewAdapter.AdapterItem[2];

        // The row item shares this controller's data holder and click controller. Keeping it in
        // the field lets getAdapterItem return it.
        adapterItem = new ArtistSearchEndAdapterItem(mFragment, dataHolder, clickEventController);
        // Index 0 holds the artist rows and index 1 holds the loading footer.
        adapterItems[0] = adapterItem;

        MoreLoadingAdapterItem lodingAdapterItem = new MoreLoadingAdapterItem(loadingListener);
        adapterItems[1] = lodingAdapterItem;

        return new RecyclerViewAdapter(context, adapterItems, this);
    }

    @Override
    protected void onMergeResponse(SearchArtistResponse response)
    {
        // After the base handling, the new response is folded into mDataHolder, which
        // getDisplayList reads on its next call.
        super.onMergeResponse(response);
        ModelHelper.merge(mDataHolder, response);
    }

    @Override
    protected void onExceptionMergeResponse(@NonNull Exception e)
    {
        super.onExceptionMergeResponse(e);
        // Passes the failure to the footer's listener, which needs loadingListener to be set
        // already.
        loadingListener.handleResponse(e);
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type)
    {
        // Only the TOOLBAR type gets a title. Every other title type gets null.
        switch (type)
        {
            case TOOLBAR:
            {
                return ResourceHelper.getString(R.string.search_header_artist);
            }

            default:
            {
                return null;
            }
        }
    }


    @Nullable
    @Override
    public String getDominantColor()
    {
        // Returning null means no dominant colour is given for this screen.
        return null;
    }

    @Override
    protected String getBasicInfoLayerText(int count)
    {
        // The info text depends on the result count that the base class passes in.
        return ResourceHelper.getBasicInfoLayerArtist(count);
    }

    @Override
    protected InfoBarLayout.InfoBarType getInfoBarType()
    {
        // The ORDER bar type goes with the extra-info click handled above, which opens the sort
        // dialog.
        return InfoBarLayout.InfoBarType.ORDER;
    }

    @Override
    protected void onOderTypeChanged(OrderType orderType)
    {
        // Uses one fixed event name for this screen; only the event value changes, taken from the
        // chosen order's eventName.
        AnalysisManager.event("v3_Search_SearchResults_ArtistsEnd_SortByMenu", orderType.eventName);
    }

    @Override
    protected AnalysisManager.ScreenName getScreenName(OrderType orderType)
    {
        // Maps POPULARITY and ACCURACY to their analytics screen names. LATEST or any other order
        // returns null, and callers must check for that.
        switch (orderType)
        {
            case POPULARITY:
                return new AnalysisManager.ScreenName("v3_Search_SearchResults_ArtistsEnd_SortByPopular");
            case ACCURACY:
                return new AnalysisManager.ScreenName("v3_Search_SearchResults_ArtistsEnd_SortByAccuracy");
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata()
    {
        // No list metadata is given for artist results.
        return null;
    }

    // Analysis : Return the screen name for the current order type
    private AnalysisManager.ScreenName getReferencedActivity()
    {
        // Resolves the analytics screen for the sort order active at the time of the click, and
        // may return null.
        return getScreenName(getOrderType());
    }
}
