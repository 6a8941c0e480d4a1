/*
 * Runs a track search screen: typed text becomes the search keyword, each accepted keyword clears
 * the old results and selection and starts a fresh request, and later pages are appended as the
 * list scrolls. The toolbar's text listener stores the keyword and its URL-encoded form through
 * updateKeyword, and the request controller reads that encoded form when it builds each query. The
 * response lands in mDataHolder, and trackDataHolder reads it back to fill the track list. The
 * selection container is shared with the click controller and watched by dataObserver between
 * onStart and onStop. Subclasses supply the confirm text, the track row view type, whether confirm
 * mode is used and an optional leading empty item.
 */
package com.linecorp.linemusic.android.contents.line;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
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
import com.linecorp.linemusic.android.contents.search.SearchClickLogHelper;
import com.linecorp.linemusic.android.contents.view.toolbar.SearchToolBarLayout;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.search.SearchTrack;
import com.linecorp.linemusic.android.model.search.SearchTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTrackSearchModelViewController extends AbstractModelViewController<SearchTrackResponse> {

    // keyword
    private String keyword;
    /**
     * UTF-8 URL-encoded form of keyword, sent as the first query argument. Only updateKeyword
     * writes it, and a blank keyword returns before encoding, so this keeps the last non-blank
     * keyword's encoding.
     */
    private String encodedKeyword;

    /**
     * Built in instantiateRecyclerViewAdapter; the request callback also uses it to report failed
     * page loads.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    private SearchToolBarLayout toolBarLayout;

    public TrackAdapterItem<Track> mTrackAdapterItem;

    /**
     * Keeps the confirm button in step with the selection while not in DISPLAY mode. The event's
     * position argument is passed as the selected count, and the button is enabled only when it is
     * above zero.
     */
    private ObservableList.Observer dataObserver = new ObservableList.Observer() {
        @Override
        public void onDataChanged(Event type, int position, int count) {
            if(getViewMode() == ViewMode.DISPLAY)
                return;
            if(mConfirmModeBottombarLayout != null) {
                mConfirmModeBottombarLayout.confirm.setText(getConfirmText(position));
                mConfirmModeBottombarLayout.confirm.setEnabled(position > 0);
            }
        }
    };

    protected abstract String getConfirmText(int countSelected);
    protected abstract int getTrackAdapterItemViewType();
    protected abstract boolean isSupportConfirmMode();
    protected abstract RecyclerViewAdapter.AdapterItem getEmptyAdapterItem();

    @Override
    protected String getTitle(@NonNull TitleType type) {
        return null;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the observer only reacts while the screen is
        // started.
        getSelectableItemContainer().registerObserver(dataObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        getSelectableItemContainer().unregisterObserver(dataObserver);
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View header, @Nullable ViewGroup parent,
            @Nullable Bundle state) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View parent, SearchTrackResponse response) {
        // Only TOOLBAR is built here; every other type returns null. The toolbar is created once
        // and reused on later calls, and hideKeyboard and showKeyboard depend on this field being
        // set here first.
        switch (type) {
            case TOOLBAR:
                if (toolBarLayout == null) {
                    toolBarLayout = new SearchToolBarLayout(mContext, SearchToolBarLayout.Mode.CANCEL);
                    toolBarLayout.setOnTextInputCompleteListener(textInputListener);
                    toolBarLayout.applyOnClickListener(getBasicClickEventController());
                }
                return toolBarLayout;
        }
        return null;
    }

    /**
     * onTextInput reacts to edits and skips keywords it has already searched. onTextInputCompleted
     * searches again on any usable keyword, because updateKeyword is always forced here.
     */
    private final SearchToolBarLayout.OnTextInputListener textInputListener =
            new SearchToolBarLayout.OnTextInputListener() {
                @Override
                public void onTextInput(final String keyword) {
                    // A blank keyword removes the current empty view, so a no-results or loading
                    // view does not stay up over an empty query.
                    if (MessageUtils.isBlank(keyword)) {
                        setEmptyView(null);
                    }
                    // Read before updateKeyword overwrites the field, so the old and new text can
                    // be compared below.
                    final String oldKeyword = AbstractTrackSearchModelViewController.this.keyword;
                    // With force=true, success only means the keyword is non-blank and could be
                    // encoded.
                    final boolean isSuccess = updateKeyword(keyword, true);
                    if (!isSuccess) {
                        final boolean empty = MessageUtils.isBlank(keyword);
                        final boolean oldEmpty = MessageUtils.isBlank(oldKeyword);
                        // Results and selection are cleared only when the text goes from non-blank
                        // to blank. For example, "rock" to "" clears the list, while "" to ""
                        // leaves everything as it is.
                        if (empty && !oldEmpty) {
                            mDataHolder.set(null);
                            clearSelectableItems();
                            notifyAdapterDataSetChanged();
                        }
                        return;
                    }

                    // Identical text, such as "rock" arriving again right after "rock", does not
                    // start a second request.
                    if (oldKeyword != null && oldKeyword.equals(keyword)) {
                        return;
                    }

                    // Old results and selection are dropped before the refresh, so the list is
                    // empty until the new response arrives.
                    mDataHolder.set(null);
                    clearSelectableItems();
                    notifyAdapterDataSetChanged();
                    refreshSearch(true);
                }

                @Override
                public void onTextInputCompleted(final String keyword) {
                    // On failure only the holder is cleared; selection and adapter are left
                    // untouched.
                    final boolean isSuccess = updateKeyword(keyword, true);
                    if (!isSuccess) {
                        mDataHolder.set(null);
                        return;
                    }

                    clearSelectableItems();
                    notifyAdapterDataSetChanged();
                    refreshSearch(false);
                }
            };

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // More loading is offered only when the base listener allows it and ModelHelper.hasMore
        // reports more data in mDataHolder. Each dispatch issues a non-refresh request, whose
        // response onResponse merges into the holder.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView){
            @Override
            public boolean isMoreable() {
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();
                requestApi(false);
            }
        };
        // The track item reads its rows through trackDataHolder, so it always shows whatever
        // mDataHolder currently holds.
        mTrackAdapterItem = new TrackAdapterItem<Track>(mFragment, trackDataHolder, (BasicClickEventController<Track>) getBasicClickEventController());

        RecyclerViewAdapter.AdapterItem emptyAdapterItem = getEmptyAdapterItem();
        // Item order is the optional empty item, then the tracks, with the more-loading footer
        // always last.
        return emptyAdapterItem != null ?
                new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                        emptyAdapterItem,
                        mTrackAdapterItem,
                        new MoreLoadingAdapterItem(moreLoadingListener)},
                        this) :
                new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                        mTrackAdapterItem,
                        new MoreLoadingAdapterItem(moreLoadingListener)},
                        this);
    }

    /**
     * Walks response, result, searchResult and itemList, and returns null as soon as any level is
     * missing or empty. Otherwise it returns a new list holding the same Track objects, each
     * stamped with the subclass view type. The tracks inside the response are changed in place.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            SearchTrackResponse response = mDataHolder.get();
            if (response == null) {
                return null;
            }
            SearchTrack trackData = response.result;
            if (trackData == null) {
                return null;
            }
            MoreList<Track> moreList = trackData.searchResult;
            if (moreList == null || moreList.size() == 0) {
                return null;
            }
            List<Track> items = moreList.itemList;
            if (items == null || items.isEmpty()) {
                return null;
            }

            int viewType = getTrackAdapterItemViewType();
            int size = items.size();
            List<Track> displayList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                Track item = items.get(i);
                item.viewType = viewType;
                displayList.add(item);
            }

            return displayList;
        }
    };

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View contentView) {
        super.onBindLayout(context, contentView);
        // Subclasses that support confirm mode enter it as soon as the layout is bound.
        if(isSupportConfirmMode()) {
            performSwitchViewMode(ViewMode.CONFIRM);
        }
    }

    /**
     * Hides the keyboard on the first touch of a gesture. It returns false, so scrolling and row
     * clicks still reach the list.
     */
    private RecyclerView.OnItemTouchListener keyboardHideTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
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
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> basicClickEventController) {
        super.onBindBasicClickEventController(basicClickEventController);
        // Lets the controller reach the selection container; check_btn toggles selection and
        // confirm_btn confirms it.
        basicClickEventController.prepareSelectableItemContainerAccessible(this);
        basicClickEventController.prepareSelectItemEvent(R.id.check_btn);
        basicClickEventController.prepareConfirmEvent(R.id.confirm_btn, null);
    }


    @Override
    public void onViewCreated(Context context, View contentView, Bundle savedInstanceState) {
        super.onViewCreated(context, contentView, savedInstanceState);
        // Added here and removed in onDestroyView, so the listener lives only as long as the view.
        mRecyclerView.addOnItemTouchListener(keyboardHideTouchListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView.removeOnItemTouchListener(keyboardHideTouchListener);
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        // No request on start; a search waits for keyword input.
        return false;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

    @Nullable
    @Override
    public RequestController<SearchTrackResponse> onCreateRequestController(
            @NonNull DataHolder<SearchTrackResponse> dataHolder) {
        return new ApiRequestController<SearchTrackResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                // Each request skips ETag use, calls the popularity-ordered track search, and
                // reports itself as able to load more pages.
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public boolean useEtag() {
                        return false;
                    }

                    @Override
                    public ApiRaw getApiParam(boolean forceRefresh) {
                        return ApiRaw.GET_SEARCH_TRACK_POPULARITY;
                    }

                    @Override
                    public Object[] getApiQueryArgs(boolean forceRefresh) {
                        // Evaluated per request, so each query uses the encoded keyword and
                        // session id current at that moment.
                        return new String[] {
                                encodedKeyword,
                                SearchClickLogHelper.getInstance().getSessionId() };
                    }

                    @Override
                    public boolean isMoreable() {
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<SearchTrackResponse> instantiateRequestCallback(@NonNull DataHolder<SearchTrackResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    // The keyword at the time this request was executed, compared with the current
                    // keyword when the response arrives.
                    String previousKeyword;
                    @Override
                    public void onExecute(boolean refresh) {
                        super.onExecute(refresh);
                        previousKeyword = keyword;
                    }

                    @Override
                    public void dispatchOnSuccess(boolean refresh, @Nullable SearchTrackResponse data) {
                        SearchTrackResponse response = data;
                        // A response is applied only if its request keyword is non-blank and still
                        // equals the current keyword. For example, a "ro" request that returns
                        // after the user typed "rock" is dropped, so it neither scrolls the list
                        // nor touches the selection.
                        boolean success = !MessageUtils.isBlank(previousKeyword) && previousKeyword.equals(keyword);
                        if(!success) {
                            return;
                        }
                        super.dispatchOnSuccess(refresh, response);
                        if(refresh) {
                            // A fresh search starts at the top of the list.
                            mRecyclerView.scrollToPosition(0);
                        }
                        // The session expiry from the server is stored; refreshSearch checks it
                        // before later searches.
                        SearchClickLogHelper.getInstance().setSessionExpirationPeriod(response.result.sessionExpirationPeriodMillis);

                        // update selectable items
                        updateSelectableItems(response);
                    }

                    @Override
                    public void dispatchOnFail(boolean refresh, @NonNull Exception e) {
                        // Failed page loads are reported to the more-loading footer before the
                        // base failure handling runs.
                        if(!refresh) {
                            moreLoadingListener.handleResponse(e);
                        }
                        super.dispatchOnFail(refresh, e);
                    }

                    @Override
                    public void onResponse(boolean refresh, @Nullable SearchTrackResponse data) {
                        SearchTrackResponse response = data;
                        super.onResponse(refresh, response);
                        // Extra pages are merged into the existing holder contents rather than
                        // replacing them.
                        if(!refresh) {
                            ModelHelper.merge(mDataHolder, response);
                        }
                    }

                    // Marks newly loaded tracks that are already in the selection, matched by id.
                    // Each selected track is replaced with the newly loaded one, so the selection
                    // holds the objects now shown. Every item in the container is cast to Track.
                    private void updateSelectableItems(SearchTrackResponse response) {
                        if (response == null) {
                            return;
                        }
                        SearchTrack searchTrack = response.result;
                        List<Track> itemList = searchTrack == null ? null : searchTrack.getItemList();
                        if (itemList == null || itemList.isEmpty()) {
                            return;
                        }
                        ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
                        if (selectableItemContainer == null || selectableItemContainer.isEmpty()) {
                            return;
                        }
                        // Keyed by track id; if two selected items share an id, the later one
                        // wins.
                        Map<String, Track> selectableItemMap = new HashMap<>();
                        for (SelectableItem item : selectableItemContainer.<SelectableItem>getListOf()) {
                            Track selectedTrack = (Track) item;
                            selectableItemMap.put(selectedTrack.id, selectedTrack);
                        }
                        Set<String> keySet = selectableItemMap.keySet();

                        for (Track track : itemList) {
                            if (track != null && keySet.contains(track.id)) {
                                track.setSelect(true);
                                // The old instance is removed before the new one is added, so the
                                // container keeps one entry for that id.
                                selectableItemContainer.remove(selectableItemMap.get(track.id));
                                selectableItemContainer.add(track);
                            }
                        }
                    }
                };
            }
        };
    }

    @Override
    public void showEmptyView() {
        // Shows the no-search-results view. Touching it hides the keyboard without consuming the
        // touch.
        LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_SEARCH_RESULT, null);
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });
        setEmptyView(emptyView);
    }

    @Override
    public void cancelLastRequest() {
        super.cancelLastRequest();
    }

    public void hideKeyboard() {
        toolBarLayout.hideKeyboard();
    }

    public void showKeyboard() {
        toolBarLayout.showKeyboard();
    }

    /**
     * Starts a new session id if the old one has expired, so the new query carries it. Any
     * in-flight request is then cancelled. A loading view is set only if one is not already
     * showing, and a refresh request is sent.
     */
    private void refreshSearch(boolean checkInput) {
        if (SearchClickLogHelper.getInstance().isSessionExpired()) {
            SearchClickLogHelper.getInstance().updateSessionId();
        }
        cancelLastRequest();
        if (!equalsEmptyView(ResultViewHelper.ViewType.LOADING)) {
            setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.LOADING, null));
        }
        requestApi(true);
    }

    // Returns true when the keyword is usable; unless forced, only when its encoded form changed
    private boolean updateKeyword(String keyword, boolean force) {
        // The previous encoding is kept for the unforced comparison. The plain keyword is stored
        // even when blank, so getKeyword returns the blank text.
        String encodedKeyword = this.encodedKeyword;
        this.keyword = keyword;

        if (MessageUtils.isBlank(this.keyword)) {
            return false;
        }
        try {
            this.encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.encodedKeyword = null;
            JavaUtils.eat(e);
        }
        // An encoding failure leaves encodedKeyword null, which counts as unusable here.
        if (MessageUtils.isBlank(this.encodedKeyword)) {
            return false;
        }
        // Unforced, the encoded text is compared: "a b" encodes to "a+b", so retyping "a b"
        // returns false.
        return force ? true : !this.encodedKeyword.equals(encodedKeyword);
    }

    private void clearSelectableItems() {
        ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
        // Nothing is cleared when the selection is already empty.
        if (selectableItemContainer.isEmpty()) {
            return;
        }
        ModelHelper.clearSelectableItemContainer(selectableItemContainer);
    }
}
