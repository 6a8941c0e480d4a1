/*
 * Backs one tab of the taste-editing screen, working in either SELECTED or PLAYED mode as set by
 * the restored "tabType" parameter. The request controller loads a MyTasteSelectedResponse through
 * the tab's ApiRaw. Two data holders then read the same loaded result from mDataHolder to feed a
 * two-column grid: a full-width reason header followed by artist cells. Deleting or replacing
 * artists changes that shared result in place, then dispatches an EditData of ids and refreshes
 * the adapter, so the holders rebuild their rows from the changed list.
 */
package com.linecorp.linemusic.android.contents.mytaste;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.mytaste.MyTasteArtist;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSelected;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSelectedResponse;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyTasteEditTabModelViewController extends AbstractTabModelViewController<MyTasteSelectedResponse> {
    /**
     * Starts as SELECTED and is replaced only in onRestoreParam; the data holders, click handling,
     * request and empty view all branch on it.
     */
    private MyTasteEditTabFragment.TabType tabType = MyTasteEditTabFragment.TabType.SELECTED;
    /**
     * Gains the id of every artist deleted through the delete button in either mode and is never
     * cleared here; in PLAYED mode this list itself is what gets dispatched.
     */
    private ArrayList<String> removedIds = new ArrayList<>();

    /**
     * Yields at most one row, a reason header with viewType 1, and returns null rather than an
     * empty list when nothing is loaded.
     */
    private final AbstractAdapterItem.AdapterDataHolder<MyTasteArtist> headerDataHolder = new SimpleAdapterDataHolder<MyTasteArtist>() {
        @Override
        @Nullable
        public List<MyTasteArtist> getDisplayList() {
            MyTasteSelected result = ModelHelper.getResult(mDataHolder);
            if (result == null) return null;

            MoreList<MyTasteArtist> artists = result.artists;
            if (artists == null) return null;
            // These guards match artistDataHolder's, so the header appears exactly when the artist
            // rows do; an empty but non-null SELECTED list still gets the header.
            if ((tabType == MyTasteEditTabFragment.TabType.SELECTED && artists.itemList == null)) {
                return null;
            }
            if (tabType == MyTasteEditTabFragment.TabType.PLAYED && artists.size() <= 0) {
                return null;
            }

            List<MyTasteArtist> headers = new ArrayList<>();

            MyTasteArtist reasonHeader = new MyTasteArtist(true);
            reasonHeader.viewType = 1;
            String description;
            if (tabType == MyTasteEditTabFragment.TabType.SELECTED) {
                // Missing constraints format the description with a count of 0.
                int count = result.constraints == null ? 0 : result.constraints.maxCount;
                description = MessageUtils.format(ResourceHelper.getString(R.string.edit_taste_reason_select_description), count);
            } else {
                description = MessageUtils.format(ResourceHelper.getString(R.string.edit_taste_reason_playcount_description), result.getUpdatedDate());
            }
            reasonHeader.tag = new SeparateTagModel(description);

            headers.add(reasonHeader);

            return headers;
        }
    };

    /**
     * In SELECTED mode an add-artist button row comes before the artists; in PLAYED mode only the
     * artists are listed.
     */
    private final AbstractAdapterItem.AdapterDataHolder<MyTasteArtist> artistDataHolder = new SimpleAdapterDataHolder<MyTasteArtist>() {
        @Override
        @Nullable
        public List<MyTasteArtist> getDisplayList() {
            MyTasteSelected result = ModelHelper.getResult(mDataHolder);
            if (result == null) return null;

            MoreList<MyTasteArtist> artists = result.artists;
            if (artists == null) return null;
            if ((tabType == MyTasteEditTabFragment.TabType.SELECTED && artists.itemList == null)) {
                return null;
            }
            if (tabType == MyTasteEditTabFragment.TabType.PLAYED && artists.size() <= 0) {
                return null;
            }

            if (tabType == MyTasteEditTabFragment.TabType.SELECTED) {
                List<MyTasteArtist> lists = new ArrayList<>();

                MyTasteArtist buttonHeader = new MyTasteArtist(false);
                // Zero or one artist gives 7 and two or more give 6; the click handler treats both
                // values as the add button.
                buttonHeader.viewType = (artists.size() > 1 ? 6 : 7);
                buttonHeader.name = ResourceHelper.getString(R.string.button_add_artist);

                lists.add(buttonHeader);
                // assignViewTypes writes viewType onto the loaded artist objects themselves and
                // returns the same list, so the stored models carry these layout values.
                lists.addAll(assignViewTypes(artists.itemList, true));

                return lists;
            } else {
                return assignViewTypes(artists.itemList, false);
            }

        }

        // Items in the last grid row get viewType 5, all others 4
        private List<MyTasteArtist> assignViewTypes(List<MyTasteArtist> artists, boolean evenIsLeft) {
            // Example with evenIsLeft true and size 3, laid out as button+a0, then a1+a2: i=0 is
            // even and not last, giving 4; i=1 is odd and equals size-2, giving 5; i=2 is last,
            // giving 5. With false and size 3, laid out as a0+a1, then a2: only i=2 gets 5.
            int size = artists.size();

            for(int i = 0; i < size; ++i) {
                MyTasteArtist artist = artists.get(i);
                if (i % 2 == (evenIsLeft ? 1 : 0)) {
                    if (i == size - 1 || i == size - 2) {
                        artist.viewType = 5;
                    } else {
                        artist.viewType = 4;
                    }
                } else {

                    if (i == size - 1) {
                        artist.viewType = 5;
                    } else {
                        artist.viewType = 4;
                    }
                }
            }

            return artists;
        }
    };

    /**
     * Also handed to the SELECTED empty view, so the empty-state button arrives here as
     * empty_button.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<MyTasteArtist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<MyTasteArtist>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, MyTasteArtist model, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, model, isAbuse);

            MyTasteArtist data = model;
            switch (viewId) {
                // The log category depends on the tab, and removal follows in both modes.
                case R.id.delete_btn: {
                    AnalysisManager.event((tabType == MyTasteEditTabFragment.TabType.SELECTED ?
                            "v3_MyTaste_Edit_Customize" : "v3_MyTaste_Edit_BasedOnHistory"), "v3_Delete");

                    removeArtist(data);
                    break;
                }
                // Passes the loaded artist list when it has items and otherwise a new empty list,
                // so the add screen never receives null from this branch.
                case R.id.empty_button:
                    AnalysisManager.event("v3_MyTaste_Edit_Customize_Zero", "v3_AddArtists");

                    MyTasteSelected result = ModelHelper.getResult(mDataHolder);
                    ArrayList<MyTasteArtist> artists = new ArrayList<>();

                    if (result != null && result.artists != null && result.artists.size() > 0) {
                        artists = result.artists.itemList;
                    }

                    MyTasteArtistAddFragment.startFragment(getActivity(), false, artists);
                    break;
                default:
                    // Only the add-button row (viewType 6 or 7) opens the add screen; taps on
                    // other rows do nothing beyond the superclass handling.
                    if (data.viewType == 6 || data.viewType == 7) {
                        AnalysisManager.event("v3_MyTaste_Edit_Customize", "v3_AddArtists");

                        MyTasteArtistAddFragment.startFragment(getActivity(), false, getSelectedArtists());
                        break;
                    }
                    break;
            }
        }

        // Returns null outside SELECTED mode or before loading; otherwise returns the list object
        // held inside the loaded result.
        private ArrayList<MyTasteArtist> getSelectedArtists() {
            if (tabType != MyTasteEditTabFragment.TabType.SELECTED) {
                return null;
            }

            MyTasteSelected result = ModelHelper.getResult(mDataHolder);
            if (result == null) return null;

            MoreList<MyTasteArtist> artists = result.artists;
            if (artists == null || artists.itemList == null) return null;

            return artists.itemList;
        }

        // Removes every list element equal to model and records model.id once per match, then
        // dispatches the new state. Nothing happens when no artists are loaded.
        private void removeArtist(MyTasteArtist model) {
            if (model == null) return;

            MyTasteSelected result = ModelHelper.getResult(mDataHolder);
            if (result == null) return;

            MoreList<MyTasteArtist> artists = result.artists;
            if (artists != null && artists.size() > 0) {

                List<MyTasteArtist> itemList = artists.itemList;
                // Removing through the iterator keeps the traversal valid while elements are
                // deleted.
                for (Iterator it = itemList.iterator(); it.hasNext(); ) {
                    MyTasteArtist artist = (MyTasteArtist) it.next();
                    if (model.equals(artist)) {
                        it.remove();
                        removedIds.add(model.id);
                    }
                }

                // SELECTED dispatches the ids that remain, which becomes null once the list is
                // empty. PLAYED dispatches the running removed-id list and switches to the empty
                // view when no artists are left.
                if (tabType == MyTasteEditTabFragment.TabType.SELECTED) {
                    dispatchData(refreshSelectableItems());
                } else {
                    dispatchData(getReferencedActivity());

                    if (itemList.isEmpty()) {
                        showEmptyView();
                    }
                }

                // Makes both data holders recompute their rows from the shortened list.
                notifyAdapterDataSetChanged();
            }
        }
    };

    /**
     * Wraps a list of artist ids by reference; for PLAYED this is removedIds itself, so later
     * deletions also show up in an already dispatched instance.
     */
    public static class EditData {
        public List<String> idList;

        public EditData(List<String> removedIds) {
            this.idList = removedIds;
        }
    }

    @Override
    public void onRestoreParam(@NonNull Bundle param) {
        super.onRestoreParam(param);

        // An absent key keeps the SELECTED default.
        if (param.containsKey("tabType"))
            tabType = (MyTasteEditTabFragment.TabType) param.getSerializable("tabType");
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Nullable
    @Override
    public RequestController<MyTasteSelectedResponse> onCreateRequestController(@NonNull DataHolder<MyTasteSelectedResponse> dataHolder) {
        // The API call depends only on tabType; the forceUpdate flag is ignored.
        return new ApiRequestController<MyTasteSelectedResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean forceUpdate) {
                        return tabType.getApiRaw();
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<MyTasteSelectedResponse> instantiateRequestCallback(@NonNull DataHolder<MyTasteSelectedResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable MyTasteSelectedResponse result) {
                        // After the default success handling, dispatches the initial state right
                        // away: current ids for SELECTED, removed ids (empty at first) for PLAYED.
                        super.dispatchOnSuccess(entireLoad, result);

                        if (tabType == MyTasteEditTabFragment.TabType.SELECTED) {
                            dispatchData(refreshSelectableItems());
                        } else if (tabType == MyTasteEditTabFragment.TabType.PLAYED) {
                            dispatchData(getReferencedActivity());
                        }
                    }
                };
            }
        };
    }

    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View contentView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View contentView, @Nullable MyTasteSelectedResponse result) {
        return null;
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Header item first, then artists, so position 0 is the reason header that the span lookup
        // stretches across both columns.
        return new RecyclerViewAdapter(
                context,
                new RecyclerViewAdapter.AdapterItem[]{
                        new MyTasteArtistAdapterItem(mFragment, headerDataHolder, null),
                        new MyTasteArtistAdapterItem(mFragment, artistDataHolder, clickEventController)
                },
                this);
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Two columns, so two artists share a row; in SELECTED mode the add button takes the first
        // cell next to the first artist.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Only position 0 spans both columns; every other row fills a single cell.
                if (i == 0) return 2;

                return 1;
            }
        });
        return layoutManager;
    }

    @Override
    public void showEmptyView() {
        // Only the SELECTED empty view gets the click controller, so its button can open the add
        // screen; the PLAYED one gets no handler.
        LinearLayoutEx emptyView = tabType == MyTasteEditTabFragment.TabType.SELECTED ? ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_TASTE, clickEventController) :
                ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_TASTE_PLAYED, null);
        setEmptyView(emptyView);
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType type) {
        return null;
    }

    /**
     * Replaces the selected artists with a copy of the given list, only in SELECTED mode and only
     * after data has loaded. It creates a missing MoreList or item list, then dispatches the new
     * ids, clears any empty view and refreshes the grid.
     */
    public void notifyArtist(List<MyTasteArtist> artists) {
        if (tabType != MyTasteEditTabFragment.TabType.SELECTED) return;
        if (artists == null) return;

        DataHolder<MyTasteSelectedResponse> dataHolder = mDataHolder;
        MyTasteSelected result = ModelHelper.getResult(dataHolder);
        if (result == null) {
            return;
        }

        MoreList<MyTasteArtist> moreList = result.artists;
        if (moreList == null) {
            moreList = new MoreList<>();
            result.artists = moreList;
        }
        if (moreList.itemList == null) {
            moreList.itemList = new ArrayList<>();
        }
        // The existing list is cleared and refilled rather than swapped, so the holders and
        // getSelectedArtists keep pointing at the same object.
        moreList.itemList.clear();

        if (!artists.isEmpty()) {
            moreList.itemList.addAll(artists);
        }

        dispatchData(refreshSelectableItems());
        setEmptyView(null);
        notifyAdapterDataSetChanged();
    }

    @Nullable
    private EditData getReferencedActivity() {
        MyTasteSelected result = ModelHelper.getResult(mDataHolder);
        if (result == null) return null;

        return new EditData(removedIds);
    }

    @Nullable
    private EditData refreshSelectableItems() {
        MyTasteSelected result = ModelHelper.getResult(mDataHolder);
        if (result == null) {
            return null;
        }

        MoreList<MyTasteArtist> moreList = result.artists;
        if (moreList == null || moreList.size() <= 0) return null;

        List<String> artistIds = new ArrayList<>();
        for (MyTasteArtist artist : moreList.getItemList()) {
            artistIds.add(artist.id);
        }

        return new EditData(artistIds);
    }

    @Override
    public boolean isSupportGnbTabRestoreOnPageSelected() {
        return false;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        if (tabType == MyTasteEditTabFragment.TabType.SELECTED) {
            AnalysisManager.event("v3_MyTaste_Edit", "v3_CustomizeTab");
        } else if (tabType == MyTasteEditTabFragment.TabType.PLAYED) {
            AnalysisManager.event("v3_MyTaste_Edit", "v3_BasedOnHistoryTab");
        }
    }
}
