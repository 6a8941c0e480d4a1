/*
 * Drives the downloaded-artists tab by loading cached artists filtered by the current search
 * keyword, inserting index separator rows into the list, and showing them through one
 * ArtistAdapterItem. In edit mode, taps select rows, and onDelete moves them out of the adapter
 * into removedArtists. Leaving edit mode with a modified list goes through
 * canInterceptSwitchViewMode and onInterceptSwitchViewMode, which ask CacheHelper to delete those
 * artists and then merge, switch to DISPLAY and reload. The switchConfirmed flag is shared by that
 * switch path and the click controller's onCancel, so a confirmed switch is not rolled back. The
 * cache and player listeners are attached in onPageSelected and detached in onPageDeselected.
 */
package com.linecorp.linemusic.android.contents.download;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.ArtistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.DownloadMusicRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.common.search.AbstractIndexedSearchTabModelViewController;
import com.linecorp.linemusic.android.contents.common.search.SearchStrategy;
import com.linecorp.linemusic.android.contents.player.PlayerFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.artist.Artist;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DownloadMusicTabArtistModelViewController extends AbstractIndexedSearchTabModelViewController<List<Artist>> {

    /**
     * Set in instantiateRecyclerViewAdapter and returned by the click controller's getAdapterItem;
     * it stays null until the adapter is built, and onDelete returns early in that case.
     */
    private ArtistAdapterItem artistAdapterItem;

    /**
     * Holds the analytics category taken from the screenName argument in onRestoreParam;
     * getCategory and every event this class sends go through it.
     */
    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();
    /**
     * Built with a reference to this controller and returned unchanged by getSearchStrategy.
     */
    private DownloadMusicSearchStrategy searchStrategy = new DownloadMusicSearchStrategy(this);

    @Nullable
    @Override
    public RequestController<List<Artist>> onCreateRequestController(@NonNull DataHolder<List<Artist>> dataHolder) {
        // Each request reads the downloaded artists through a cache command built from the current
        // keyword; requests have no cancel listener.
        return new DownloadMusicRequestController<List<Artist>>(dataHolder) {
            @NonNull
            @Override
            public CacheCommand getCacheCommand(boolean firstPage) {
                // The firstPage flag is ignored, so the first and later pages build the same
                // command from whatever getKeyword returns at call time.
                return new CacheCommand.Builder(13)
                        .setSearchKeyword(getKeyword()).build();
            }

            @Nullable
            @Override
            public Fragment getFragment() {
                return mFragment;
            }

            @Nullable
            @Override
            public RequestCallback<List<Artist>> instantiateRequestCallback(@NonNull DataHolder<List<Artist>> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchAtSuccess(boolean entireLoad, @Nullable List<Artist> dataList) {
                        // The default success handling runs first with the raw list. Afterwards
                        // the same list object is rewritten in place with separators inserted, so
                        // any holder keeping that reference sees the indexed version.
                        applyIndexing(entireLoad, dataList);
                    }

                    public void applyIndexing(boolean entireLoad, @Nullable List<Artist> dataList) {
                        super.dispatchAtSuccess(entireLoad, dataList);
                        // This generator supplies the separator rows, the per-item setup and the
                        // list view type that ModelHelper.generateIndexItemList uses to build the
                        // indexed list.
                        List<Artist> indexing = ModelHelper.generateIndexItemList(dataList, new ModelHelper.ItemGenerator<Artist>() {
                            @Override
                            public Artist generateSeparator(String separator) {
                                return createSeparator(separator);
                            }

                            @Override
                            public void setProperties(Artist indexItem) {
                                normalizeArtist(indexItem);
                            }

                            public Artist createSeparator(String separator) {
                                // A separator is an Artist built with the true flag and its own
                                // view type; it carries a SeparateTagModel holding the separator
                                // text, with false as the second argument.
                                Artist artist = new Artist(true);
                                artist.viewType = 8;
                                artist.tag = new SeparateTagModel(separator, false);
                                return artist;
                            }

                            public void normalizeArtist(Artist artist) {
                                artist.generateNormalizedStr();
                            }

                            @Override
                            public List setViewType(List indexedList) {
                                return ModelHelper.setViewType(indexedList, 6);
                            }
                        });
                        // When indexing yields null, the list is kept as delivered; otherwise its
                        // contents are replaced by the indexed list.
                        if (indexing != null) {
                            dataList.clear();
                            dataList.addAll(indexing);
                        }
                    }
                };
            }

            @Override
            public DataProvider.OnCancelListener getOnCancelListener() {
                return null;
            }
        };
    }

    @Override
    protected boolean isEmptyResponse(List<Artist> dataList) {
        // Null and empty lists both count as an empty response.
        return dataList == null || dataList.isEmpty();
    }

    @Override
    public boolean showBubble() {
        return true;
    }

    @Override
    public boolean showLoadingViewOnSearch() {
        return true;
    }

    @Override
    public InfoBarLayout.InfoBarType getInfoBarType() {
        return InfoBarLayout.InfoBarType.SEARCH;
    }

    @Override
    public SearchStrategy getSearchStrategy() {
        return searchStrategy;
    }

    @Override
    public String getSearchHintText() {
        return ResourceHelper.getString(R.string.search_artist_name);
    }

    @Override
    public void onFastScrollStopped() {
        // Each fast-scroll stop sends one analytics event.
        analysisHelper.sendEvent("v3_Indexing");
    }

    /**
     * Both search-result hooks are empty and getSearchList returns null; the keyword reaches the
     * data through getCacheCommand.
     */
    @Override
    public void atSearchResult(List<? extends SearchableItem> searchList) {

    }

    @Override
    public void onSearchResult(List<? extends SearchableItem> searchList) {

    }

    @Override
    public List<? extends SearchableItem> getSearchList() {
        return null;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public CharSequence getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        return null;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }

    @Override
    public String getCategory() {
        return analysisHelper.getCategory();
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The adapter has one item type, and the same instance is kept in the field so the click
        // controller can remove rows from it on delete.
        artistAdapterItem = new ArtistAdapterItem(mFragment, adapterDataHolder, clickEventController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                artistAdapterItem
        }, this);
    }

    @Override
    public void onRestoreParam(@NonNull Bundle args) {
        super.onRestoreParam(args);
        // DownloadMusicTabFragment.newInstance puts this value; if the key is missing,
        // getSerializable gives null and that null is passed to setCategory.
        AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName) args.getSerializable("screenName");
        analysisHelper.setCategory(screenName);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);
        // Registers the selection container and the select-all event, then the view ids whose
        // clicks select an item or reach a separator row; the separator event gets no handler.
        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
        clickEventController.prepareSeparateItemEvent(R.id.separate_layout, null);
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        analysisHelper.sendEvent("v3_My_Downloaded", "v3_ArtistsTab");

        // The cache observer and the player listener are attached only while this tab is the
        // selected page, so a tab that is not shown does not redraw or reload on those events.
        CacheServiceUIManager.getInstance().register(cacheObserver);

        FragmentActivity fragmentActivity = getActivity();
        // Only MainFragmentActivity accepts the player listener; under any other host activity,
        // player changes never reach this tab.
        if (fragmentActivity instanceof MainFragmentActivity) {
            MainFragmentActivity mainFragmentActivity = ((MainFragmentActivity) fragmentActivity);
            mainFragmentActivity.setOnPlayerStatusChangeListener(playerStatusListener);
        }
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();
        CacheServiceUIManager.getInstance().unregister(cacheObserver);

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof MainFragmentActivity) {
            MainFragmentActivity mainFragmentActivity = ((MainFragmentActivity) fragmentActivity);
            // The activity takes the listener through a setter, so null clears whatever is set
            // there.
            mainFragmentActivity.setOnPlayerStatusChangeListener(null);
        }
    }

    /**
     * Rows taken out by onDelete in edit mode, separator rows included. It is cleared on entering
     * EDIT, on cancel and on a failed delete, and passed through ModelHelper.extractSeparator to
     * CacheHelper.deleteArtist once the switch is confirmed.
     */
    private final List<Artist> removedArtists = new ArrayList<>();

    /**
     * Set when a modified edit list is confirmed for leaving edit mode, and reset when the delete
     * succeeds or fails. While it is set, later switch requests are intercepted at once and
     * onCancel leaves the edit list alone.
     */
    @Deprecated private boolean switchConfirmed = false;
    @Override
    public boolean canInterceptSwitchViewMode(ViewMode current, ViewMode next) {
        if (switchConfirmed) {
            return true;
        }
        else {
            switchConfirmed = false;
        }
        // Only the EDIT to DISPLAY switch is intercepted, and only with a modified list. For
        // example, entering edit mode and tapping done without deleting anything sends v3_Done,
        // returns false, and lets the switch proceed without touching the cache.
        if (ViewMode.EDIT == current && ViewMode.DISPLAY == next) {
            analysisHelper.sendEditEvent("v3_Done");
            if (!adapterDataHolder.isModified()) {
                return false;
            }
            switchConfirmed = true;
            return true;
        }
        return false;
    }

    @Override
    public void onInterceptSwitchViewMode(ViewMode current, ViewMode next) {
        // The switch to DISPLAY happens only in onResult, after the delete reports success; until
        // then the view stays in edit mode.
        CacheHelper.deleteArtist(ModelHelper.extractSeparator(removedArtists), mFragment, new SimpleOnResultListener<List<Void>>(){
            @Override
            public void onResult(DataParam dataParam, @Nullable List<Void> dataList) {
                super.onResult(dataParam, dataList);
                switchConfirmed = false;
                // The merge comes before the redraw and the mode change so the adapter draws the
                // merged list, and requestApi(true) then reloads from the cache.
                adapterDataHolder.performMergeList(ViewMode.EDIT, ViewMode.DISPLAY);
                notifyAdapterDataSetChanged();
                dispatchOnViewModeChange(ViewMode.DISPLAY);
                requestApi(true);
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception e) {
                super.onFail(dataParam, e);
                switchConfirmed = false;
                // On failure, the pending removals are dropped and the EDIT list is invalidated
                // and redrawn; the view mode is not changed.
                removedArtists.clear();
                ToastHelper.show(e);
                adapterDataHolder.performInvalidateList(ViewMode.EDIT);
                notifyAdapterDataSetChanged();
            }
        });
    }

    @Override
    public String getInfoBarText() {
        return null;
    }

    @Override
    public String getInfoBarOrderText() {
        return null;
    }

    @Override
    public void onViewModeChange(ViewMode viewMode) {
        super.onViewModeChange(viewMode);
        // Entering EDIT starts an empty removal set. Returning to DISPLAY shows the empty view or
        // none, depending on whether the adapter has rows.
        switch (viewMode) {
            case EDIT: {
                analysisHelper.dispatchChangedScreenName(mFragment, new AnalysisManager.ScreenName("v3_My_Downloaded_Artists_Edit"));
                analysisHelper.sendEvent("v3_Edit");
                removedArtists.clear();
                break;
            }
            case DISPLAY: {
                analysisHelper.dispatchChangedScreenName(mFragment, new AnalysisManager.ScreenName("v3_My_Downloaded_Artists"));
                if (isEmptyAdapter()) {
                    showEmptyView();
                }
                else {
                    setEmptyView(null);
                }
                break;
            }
        }
    }

    @Override
    public boolean isRemoveInfoBarOnAdapterEmpty() {
        // With no search keyword, an empty adapter removes the info bar and clears the layer view;
        // while a keyword is set, both are kept.
        return TextUtils.isEmpty(getKeyword());
    }

    @Override
    public boolean isClearLayerViewOnAdapterEmpty() {
        return TextUtils.isEmpty(getKeyword());
    }

    @Override
    public void showEmptyView() {
        // A non-empty keyword shows the search empty view; otherwise the offline-artist empty view
        // is shown.
        setEmptyView(!TextUtils.isEmpty(getKeyword()) ? getSearchEmptyView() : ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_OFFLINE_ARTIST, null));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public boolean isSupportGnbTabRestoreOnPageSelected() {
        // Tab restore on page selection is allowed only in DISPLAY mode.
        return ViewMode.DISPLAY == getViewMode();
    }

    private final BasicClickEventController<Artist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Artist>() {

        @Override
        public void onOtherwiseClick(View view, int id, int position, Artist item, boolean isAbuse) {
            handleArtistClick(view, id, position, item, isAbuse);
        }

        protected void handleArtistClick(View view, int id, int position, Artist artist, boolean isAbuse) {

            // A null item is ignored. In DISPLAY a tap opens the artist's downloaded tracks; in
            // any other mode it goes to requestSelectItem for that position.
            if (null != artist) {

                if (getViewMode() == ViewMode.DISPLAY) {

                    // A repeated tap skips the screen change.
                    if (isAbuse) return;

                    analysisHelper.sendEvent("v3_SelectArtist", artist);

                    DownloadMusicDetailFragment.Parameter parameter = new DownloadMusicDetailFragment.Parameter(DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_ARTIST, artist);
                    // Opens the detail screen in OFFLINE_TRACK_ARTIST mode for this artist, under
                    // its own analytics screen name.
                    DownloadMusicDetailFragment.startFragment(getActivity(), parameter, new AnalysisManager.ScreenName("v3_My_Downloaded_ArtistsEnd"));
                }
                else {
                    requestSelectItem(position, artist);
                }
            }
        }

        @Override
        public AbstractAdapterItem<Artist> getAdapterItem() {
            return artistAdapterItem;
        }

        @Override
        public void onCancel() {
            super.onCancel();
            // After a confirmed switch the cancel is ignored so the pending deletion's removals
            // stand; otherwise the EDIT list is invalidated and redrawn and the removals are
            // forgotten.
            if (!switchConfirmed) {
                adapterDataHolder.performInvalidateList(ViewMode.EDIT);
                notifyAdapterDataSetChanged();
                removedArtists.clear();
            }
        }

        @Override
        public void onDelete() {
            analysisHelper.sendEditEvent("v3_Delete");
            ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
            AbstractAdapterItem<Artist> adapterItem = getAdapterItem();
            List<SelectableItem> selectedList = selectableItemContainer.getList();
            // Does nothing when the selection is null or empty, or before the adapter item exists.
            if (null == selectedList || selectedList.size() == 0 || null == adapterItem) {
                return;
            }
            List<Artist> removeList = collectSelectedArtists(selectableItemContainer);
            // Rows leave the adapter at once, but the cache is untouched until the switch out of
            // edit mode is confirmed.
            adapterItem.removeItems(removeList);
            removedArtists.addAll(removeList);
            ModelHelper.clearSelectableItemContainer(selectableItemContainer);
            notifyAdapterDataSetChanged();
        }

        private List<Artist> collectSelectedArtists(ObservableList<SelectableItem> selectableItemContainer) {
            int size = selectableItemContainer.size();
            List<Artist> removeArtist = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // The container's list is fetched again on each pass and indexed up to the size
                // read before the loop; items that are not Artist are skipped.
                SelectableItem item = selectableItemContainer.getList().get(i);
                if (item instanceof Artist) {
                    Artist artist = (Artist) item;
                    removeArtist.add(artist);
                    // removeSeparatorIfNeeded may return a separator row tied to this artist; when
                    // it does, that row is collected and removed with the artist.
                    Artist separateArtist = adapterDataHolder.removeSeparatorIfNeeded(artist);
                    if (null != separateArtist) {
                        removeArtist.add(separateArtist);
                    }
                }
            }
            return removeArtist;
        }

    };

    private final AbstractAdapterItem.AdapterDataHolder<Artist> adapterDataHolder = new SimpleAdapterDataHolder<Artist>() {

        @Override
        public boolean hasSeparatorForEdit() {
            // The edit list carries separator rows as well.
            return true;
        }

        @Nullable
        @Override
        public List<Artist> getDisplayList() {
            // The display list is the controller's loaded data, so it always reflects the last
            // stored request or merge.
            return mDataHolder.get();
        }

        @Override
        public void onMergeList(ViewMode current, ViewMode next) {
            // After the base merge, the display data is rebuilt from ModelHelper.extractSeparator
            // of the edit list and indexed with a generator whose separators and view type match
            // the request callback's; the result replaces mDataHolder's value.
            super.onMergeList(current, next);
            List<Artist> displayList = mDataHolder.get();
            // With no loaded data there is nothing to rebuild, and mDataHolder is left unchanged.
            if (null == displayList) return;

            List<Artist> editList = getEditList();
            List<Artist> separators = ModelHelper.extractSeparator(editList);
            List<Artist> indexed = ModelHelper.generateIndexItemList(separators, new ModelHelper.ItemGenerator<Artist>() {
                @Override
                public Artist generateSeparator(String separator) {
                    return createSeparator(separator);
                }

                @Override
                public void setProperties(Artist indexItem) {
                    normalizeArtist(indexItem);
                }

                public Artist createSeparator(String separator) {
                    Artist artist = new Artist(true);
                    artist.viewType = 8;
                    artist.tag = new SeparateTagModel(separator, false);
                    return artist;
                }

                public void normalizeArtist(Artist artist) {
                    artist.generateNormalizedStr();
                }

                @Override
                public List setViewType(List indexedList) {
                    return ModelHelper.setViewType(indexedList, 6);
                }
            });
            mDataHolder.set(indexed);
        }
    };

    private final PlayerFragment.OnPlayerStatusChangeListener playerStatusListener = new PlayerFragment.OnPlayerStatusChangeListener() {

        @Override
        public void onChangePlayerStatus(Type status) {
            // Any player status change triggers a reload; requestApi gets true when the adapter
            // already has rows and false when it is empty.
            requestApi(!isEmptyAdapter());
        }
    };

    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {

        @Override
        public void onDownloader(int state) {
        }

        @Override
        public void onDownloadTrack(int state, String trackId) {
        }

        @Override
        public void onProgressTrack(int state, String trackId, int currentPercent, int totalPercent) {
        }

        @Override
        public void onErrorTrack(int errorState, String trackId, String trackTitle, Exception exception) {
            // Only errors that CacheState reports as deleted states cause a redraw; the other
            // observer callbacks do nothing.
            if (CacheState.isDeletedState(errorState)) {
                notifyAdapterDataSetChanged();
            }
        }

    };

}
