/*
 * Runs the search tab of the playlist editor. Keyword events from the toolbar reach
 * searchActionListener, which stores the keyword through updateKeyword, clears any selections and
 * starts a first-page track search. Responses fill mDataHolder, and trackDataHolder exposes their
 * tracks to a list that ends in a more-loading footer, which asks for later pages. Touching the
 * list or the empty view hides the keyboard, and clicking a track row selects it and sends a
 * search click log. searchToolbar is created only in inflateObject for the TOOLBAR type, so the
 * page, cancel and footer paths that use it rely on that inflate having run first.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.search.SearchClickLog;
import com.linecorp.linemusic.android.contents.search.SearchClickLogHelper;
import com.linecorp.linemusic.android.contents.view.search.SearchLayerLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.PlaylistEditorSearchToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.search.SearchTrack;
import com.linecorp.linemusic.android.model.search.SearchTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PlaylistEditorTabSearchModelViewController extends AbstractTabModelViewController<SearchTrackResponse> {
    /**
     * Built once on the first TOOLBAR inflate and reused after that, with searchActionListener
     * attached; it is the source of every keyword event.
     */
    private PlaylistEditorSearchToolbarLayout searchToolbar;
    private TrackAdapterItem<Track> trackAdapterItem;
    private PlaylistEditorPagerFragment.LaunchMode launchMode;

    /**
     * keyword holds the raw text last passed to updateKeyword, even when that text is blank;
     * encodedKeyword is its URL-encoded UTF-8 form sent as the query argument, or null when blank
     * or when encoding failed.
     */
    private String keyword;
    private String encodedKeyword;

    /**
     * Hides the keyboard on the ACTION_DOWN of any touch on the list and returns false, so
     * scrolling and row clicks still reach the list as usual.
     */
    private RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                searchToolbar.hideKeyboard(getActivity());
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    @Override
    public void onRestoreParam(@NonNull Bundle args) {
        super.onRestoreParam(args);

        // The containsKey check leaves launchMode at its earlier value when the argument is
        // absent.
        if (args.containsKey("launchMode")) {
            launchMode = (PlaylistEditorPagerFragment.LaunchMode) args.getSerializable("launchMode");
        }
    }

    @Nullable
    @Override
    public RequestController<SearchTrackResponse> onCreateRequestController(@NonNull DataHolder<SearchTrackResponse> dataHolder) {
        // First and next pages both use the same popularity search endpoint, and the query
        // arguments are built on each request, so they always carry the newest encoded keyword and
        // session id.
        return new ApiRequestController<SearchTrackResponse>(dataHolder) {

            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return ApiRaw.GET_SEARCH_TRACK_POPULARITY;
                    }

                    @Override
                    public Object[] getApiQueryArgs(boolean firstPage) {
                        // Example: the keyword "rock & roll" is sent as "rock+%26+roll", because
                        // URLEncoder turns spaces into plus signs and percent-encodes the
                        // ampersand.
                        return new String[] {encodedKeyword, SearchClickLogHelper.getInstance().getSessionId()};
                    }

                    @Override
                    public boolean useEtag() {
                        return false;
                    }

                    @Override
                    public boolean isMoreable() {
                        // Next pages are allowed here; the footer listener also requires
                        // ModelHelper.hasMore on the held response before it asks for one.
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<SearchTrackResponse> instantiateRequestCallback(@NonNull DataHolder<SearchTrackResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    // keyword at the time the request was started
                    private String requestedKeyword;

                    @Override
                    public void onExecute(boolean entireLoad) {
                        super.onExecute(entireLoad);
                        // Records the keyword in effect when this request runs, so its response
                        // can later be matched against the current keyword.
                        requestedKeyword = keyword;
                    }

                    @Override
                    public void onResponse(boolean entireLoad, @Nullable SearchTrackResponse searchData) {
                        super.onResponse(entireLoad, searchData);
                        // For a next page the returned model, which may be null, is merged into
                        // the holder.
                        if(!entireLoad) {
                            ModelHelper.merge(mDataHolder, searchData);
                        }
                    }

                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable SearchTrackResponse searchData) {
                        // Drops stale responses: if "abc" was requested and the user then searched
                        // "abcd", the "abc" result arrives with requestedKeyword "abc" not equal
                        // to keyword "abcd", and nothing is dispatched, scrolled or logged. A null
                        // requestedKeyword lets the response through.
                        if(requestedKeyword != null && !requestedKeyword.equals(keyword)) {
                            return;
                        }
                        super.dispatchOnSuccess(entireLoad, searchData);
                        if(entireLoad) {
                            // A new first page scrolls back to the top, so the scroll position
                            // left over from the old results does not carry over.
                            mRecyclerView.scrollToPosition(0);
                        }

                        // Stores the server-given session lifetime; requestSearch later asks
                        // isSessionExpired to decide whether to renew the session id.
                        SearchClickLogHelper.getInstance().setSessionExpirationPeriod(searchData.result.sessionExpirationPeriodMillis);
                    }

                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
                        // Only a next-page failure is passed to the more-loading listener; for a
                        // first page the listener is left as it is.
                        if(!entireLoad) {
                            moreLoadingListener.handleResponse(e);
                        }
                        super.dispatchOnFail(entireLoad, e);
                    }
                };
            }
        };
    }

    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, @Nullable View parent, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
        return view;
    }

    /**
     * Set in instantiateRecyclerViewAdapter; the request callback calls it on next-page failures,
     * so the adapter must be built before any next page can fail.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The footer shows as loadable only when the base condition holds and the held response
        // reports more items. Dispatching requests the next page with requestApi(false).
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();

                // An empty toolbar field means no request at all, for example after the user has
                // erased the text.
                if (TextUtils.isEmpty(searchToolbar.getKeyword())) {
                    return;
                }


                requestApi(false);
            }
        };

        // Reads its rows through trackDataHolder and routes clicks to clickEventController. The
        // field is kept because clickEventController.getAdapterItem returns it.
        trackAdapterItem = new TrackAdapterItem<>(mFragment, trackDataHolder, clickEventController);

        // Track rows come first and the more-loading footer item last, so the footer follows the
        // results.
        return new RecyclerViewAdapter(context,
                new RecyclerViewAdapter.AdapterItem[] {
                        trackAdapterItem,
                        new MoreLoadingAdapterItem(moreLoadingListener)
                }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    @Nullable
    public String getDominantColor() {
        return null;
    }

    @Override
    public boolean shouldRequestApiOnPageSelected() {
        return false;
    }

    @Override
    public boolean isLayersBelowToolbar(int layerCount, View[] v) {
        return true;
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View v, SearchTrackResponse searchTrackResponse) {
        switch (type) {
            case TOOLBAR :
                // Created only once; later TOOLBAR inflates return the same instance, keeping its
                // listener and any typed text.
                if (searchToolbar == null) {
                    searchToolbar = new PlaylistEditorSearchToolbarLayout(getActivity());
                    searchToolbar.setOnActionListener(searchActionListener);
                }
                return searchToolbar;
            default :
                return null;
        }
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEvent) {
        super.onBindBasicClickEventController(clickEvent);
        // Makes this controller the selectable-item container for clicks and links selection to
        // the check_btn view.
        clickEvent.prepareSelectableItemContainerAccessible(this);
        clickEvent.prepareSelectItemEvent(R.id.check_btn);
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        switch (type) {
            case TOOLBAR:
                return null;
        }
        return null;
    }

    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View container) {
        super.onBindLayout(context, container);

        performSwitchViewMode(ViewMode.CONFIRM);
    }

    @Override
    public void onViewCreated(Context context, View container, Bundle savedInstanceState) {
        super.onViewCreated(context, container, savedInstanceState);
        // Added here and removed in onDestroyView, so a recreated view never holds two copies of
        // the listener.
        mRecyclerView.addOnItemTouchListener(touchListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView.removeOnItemTouchListener(touchListener);
    }

    /**
     * Returns null at each missing level: no response, no result, or a null or empty searchResult.
     * Otherwise it returns the item list after ModelHelper.setViewType has been applied with 3.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            SearchTrackResponse responseModel = mDataHolder.get();
            if (responseModel == null) {
                return null;
            }

            SearchTrack result = responseModel.result;

            if (result == null) {
                return null;
            }

            MoreList<Track> trackList = result.searchResult;
            // A list of size 0 gives null rather than an empty list, so an empty result and no
            // data at all look the same to the adapter.
            if (trackList == null || trackList.size() <= 0) {
                return null;
            }

            return ModelHelper.setViewType(trackList.itemList, 3);
        }
    };

    /**
     * Because checkSelectable always returns true, every other click on a track selects it and
     * logs a SONG click with the current keyword, the row position and the track id.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        @Override
        public void onSeparatorClick(int position, Track item) {
            super.onSeparatorClick(position, item);
        }

        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Track item, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);

            if (!checkSelectable(item)) {
                return;
            }

            requestSelectItem(position, item);

            // Uses the keyword field as it is now, which matches the results on screen, because
            // stale responses were dropped in dispatchOnSuccess.
            SearchClickLogHelper.getInstance().sendLog(keyword, SearchClickLog.CategoryType.SONG, position, item.id);
        }

        @Override
        public boolean checkSelectable(Track item) {
            return true;
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }
    };

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    private final SearchLayerLayout.OnActionListener searchActionListener = new SearchLayerLayout.OnActionListener() {
        @Override
        public void onReserve(String keyword) {
            // The same keyword as the one stored does nothing, so repeated reserve events with
            // unchanged text keep the current results and selections.
            if(PlaylistEditorTabSearchModelViewController.this.keyword != null && PlaylistEditorTabSearchModelViewController.this.keyword.equals(keyword)) {
                return;
            }

            // Results and the empty view are cleared before the keyword is checked, so a blank
            // keyword leaves an empty list with no empty view at all.
            mDataHolder.set(null);
            setEmptyView(null);

            // updateKeyword returns false for blank text, so clearing the field ends here after
            // only refreshing the now-empty list.
            if (!updateKeyword(keyword, false)) {
                notifyAdapterDataSetChanged();
                return;
            }

            clearSelectedItems();
            notifyAdapterDataSetChanged();

            requestSearch();
        }

        @Override
        public void onSearch(String keyword) {
            // forceSearch is true here, so pressing search again with the same keyword runs the
            // search again; a blank keyword just empties the data holder.
            if (!updateKeyword(keyword, true)) {
                mDataHolder.set(null);
                return;
            }

            // An explicit search closes the keyboard, while onReserve leaves it open for further
            // typing.
            hideKeyboard();
            clearSelectedItems();
            notifyAdapterDataSetChanged();

            requestSearch();
        }

        @Override
        public void onClear() {

        }

        @Override
        public void onCancel() {
            // Cancels the pending request first so that no late response can refill the list, then
            // drops results, selections and the empty view, and reopens the keyboard for new
            // input.
            cancelLastRequest();
            mDataHolder.set(null);
            clearSelectedItems();
            notifyAdapterDataSetChanged();
            setEmptyView(null);

            searchToolbar.showKeyboard(getActivity());
        }
    };

    /**
     * Stores the keyword and its encoded form. Returns false when either is blank, and otherwise
     * true when forceSearch is set or the keyword differs from the last value. On a false return,
     * encodedKeyword holds no usable keyword.
     */
    private boolean updateKeyword(String keyword, boolean forceSearch) {
        String lastEncodedKeyword = encodedKeyword;

        this.keyword = keyword;

        // The blank check runs before encoding; keyword has already been overwritten, so a blank
        // value still replaces the old keyword.
        if (MessageUtils.isBlank(this.keyword)) {
            encodedKeyword = null;
            return false;
        }

        try {
            this.encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedKeyword = null;
            JavaUtils.eat(e);
        }

        if (MessageUtils.isBlank(encodedKeyword)) {
            return false;
        }

        // With forceSearch the change test is skipped and any non-blank keyword returns true.
        if (forceSearch) {
            return true;
        }

        return !keyword.equals(lastEncodedKeyword);
    }

    private void clearSelectedItems() {
        ObservableList<SelectableItem> container = getSelectableItemContainer();

        // An empty container is left untouched; only a non-empty one is passed to ModelHelper for
        // clearing.
        if (container.isEmpty()) {
            return;
        }

        ModelHelper.clearSelectableItemContainer(container);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public void showEmptyView() {
        LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_SEARCH_RESULT, null);
        // Mirrors the list's touch listener: ACTION_DOWN hides the keyboard and false is returned,
        // so the touch is not consumed.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    searchToolbar.hideKeyboard(getActivity());
                }
                return false;
            }
        });
        setEmptyView(emptyView);
    }

    private void requestSearch() {
        // The session id is renewed only here, before a first-page search, so the next request's
        // query arguments carry the fresh id; next-page requests go through requestApi directly
        // and skip this check.
        if (SearchClickLogHelper.getInstance().isSessionExpired()) {
            SearchClickLogHelper.getInstance().updateSessionId();
        }

        // Any earlier request is cancelled before the new one starts, and the LOADING view is set
        // only when it is not already shown, so repeated searches do not replace it again.
        cancelLastRequest();

        if (!equalsEmptyView(ResultViewHelper.ViewType.LOADING)) {
            setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.LOADING, null));
        }

        requestApi(true);
    }

    private void hideKeyboard() {
        // 현재 Activity 얻기
        FragmentActivity activity = getActivity();
        searchToolbar.hideKeyboard(activity);
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        searchToolbar.showKeyboard(getActivity());

        AnalysisManager.ScreenName screenName = getScreenName();
        // Sends the tab-selection event with the screen name's name, or null when there is no
        // screen name.
        AnalysisManager.event("v3_SelectSongsLayer", "v3_SearchTab", screenName == null ? null : screenName.name);
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();
        searchToolbar.hideKeyboard(getActivity());

        // Leaving the tab clears every selection without the empty check used in
        // clearSelectedItems, then refreshes the adapter so the rows redraw.
        ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
        notifyAdapterDataSetChanged();
    }
}
