/*
 * Drives the my-taste summary screen. It requests the summary once on start, and the response
 * lands in mDataHolder. Four adapter data holders read that result and derive, in order, a taste
 * row, an artist section header, the artist grid and an info footer. A two-column
 * GridLayoutManager reads the same result, so the headers and the footer take the full width while
 * artists share rows two at a time. One click controller serves the artist cells, the empty view's
 * button and the toolbar, and routes each to artist detail, add-artist or edit screens.
 */
package com.linecorp.linemusic.android.contents.mytaste;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.mytaste.MyTaste;
import com.linecorp.linemusic.android.model.mytaste.MyTasteArtist;
import com.linecorp.linemusic.android.model.mytaste.MyTasteGenre;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSummary;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSummaryResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyTasteSummaryModelViewController
        extends AbstractModelViewController<MyTasteSummaryResponse> {
    /**
     * Yields a one-item list holding the taste summary only when it has at least one genre, and
     * null otherwise so the row is left out. The span lookup tests the same genre condition to
     * decide whether position 0 is this row.
     */
    private final AbstractAdapterItem.AdapterDataHolder<MyTaste> tasteDataHolder =
            new SimpleAdapterDataHolder<MyTaste>() {
                @Override
                public List<MyTaste> getDisplayList() {
                    MyTasteSummary data = ModelHelper.getResult(mDataHolder);
                    if (data == null) {
                        return null;
                    }

                    MyTaste taste = data.taste;
                    if (taste == null) {
                        return null;
                    }

                    MoreList<MyTasteGenre> tasteGenreMoreList = taste.genres;
                    if(tasteGenreMoreList == null || tasteGenreMoreList.size() <=0 ) {
                        return null;
                    }
                    return Collections.singletonList(data.taste);
                }
            };

    /**
     * Yields a single synthetic artist used as the section header above the artist grid, whenever
     * the result has at least one artist. A new object is built on each call, with viewType 0 and
     * the title and subtitle strings carried in its tag rather than in real artist data.
     */
    private final AbstractAdapterItem.AdapterDataHolder<MyTasteArtist> artistTitleDataHolder =
            new SimpleAdapterDataHolder<MyTasteArtist>() {
                @Override
                public List<MyTasteArtist> getDisplayList() {
                    MyTasteSummary data = ModelHelper.getResult(mDataHolder);
                    if (data == null) {
                        return null;
                    }

                    MoreList<MyTasteArtist> artistMoreList = data.artists;
                    if (artistMoreList == null || artistMoreList.size() <= 0) {
                        return null;
                    }
                    List<MyTasteArtist> list = new ArrayList<>();
                    MyTasteArtist artist = new MyTasteArtist(true);
                    artist.viewType = 0;
                    String title = ResourceHelper.getString(R.string.mytaste_artist_title);
                    String subTitle = ResourceHelper.getString(R.string.mytaste_artist_sub);
                    artist.tag = new SeparateTagModel(title, subTitle);
                    list.add(artist);
                    return list;
                }
            };

    /**
     * Returns the artists' own item list after stamping each entry's viewType in place, so every
     * call rewrites the flags on the shared model objects.
     */
    private final AbstractAdapterItem.AdapterDataHolder<MyTasteArtist> artistListDataHolder =
            new SimpleAdapterDataHolder<MyTasteArtist>() {
                @Override
                public List<MyTasteArtist> getDisplayList() {
                    MyTasteSummary data = ModelHelper.getResult(mDataHolder);
                    if (data == null) {
                        return null;
                    }

                    MoreList<MyTasteArtist> artistMoreList = data.artists;
                    if (artistMoreList == null || artistMoreList.size() <= 0) {
                        return null;
                    }


                    List<MyTasteArtist> artistList = artistMoreList.itemList;
                    int size = artistList.size();

                    // The headers before the grid take the full width, so the first artist always
                    // starts a new row. With 5 artists the pairs are 0-1 and 2-3 and index 4 sits
                    // alone, so only index 4 gets 3. With 4 artists, indexes 2 and 3 form the last
                    // row and both get 3, while 0 and 1 get 2.
                    for(int i = 0; i<size; i++) {
                        MyTasteArtist artist = artistList.get(i);

                        // Items in the last row of the two-column grid get the bottom view type
                        if(i % 2 == 0) {
                            if(i == size - 1 || i == size - 2) {
                                artist.viewType = 3;
                            } else {
                                artist.viewType = 2;
                            }
                        } else {
                            if(i == size - 1) {
                                artist.viewType = 3;
                            } else {
                                artist.viewType = 2;
                            }
                        }
                    }

                    return artistMoreList.itemList;
                }
            };

    /**
     * Adds one footer item with viewType 10 after the artist grid, only when there are artists.
     * With no artists the footer is dropped along with the header and the grid.
     */
    private final AbstractAdapterItem.AdapterDataHolder<MyTasteArtist> infoDataHolder =
            new SimpleAdapterDataHolder<MyTasteArtist>() {
                @Override
                public List<MyTasteArtist> getDisplayList() {
                    MyTasteSummary data = ModelHelper.getResult(mDataHolder);
                    if (data == null) {
                        return null;
                    }

                    MoreList<MyTasteArtist> artistMoreList = data.artists;
                    if (artistMoreList == null || artistMoreList.size() <= 0) {
                        return null;
                    }
                    List<MyTasteArtist> list = new ArrayList<>();
                    MyTasteArtist artist = new MyTasteArtist(true);
                    artist.viewType = 10;
                    String title = ResourceHelper.getString(R.string.mytaste_info);
                    artist.tag = new SeparateTagModel(title, null);
                    list.add(artist);
                    return list;
                }
            };

    /**
     * Shared by the artist grid item, the toolbar and the empty view; handleClick tells the
     * sources apart by viewId.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<MyTasteArtist> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController() {
                @Override
                public void onOtherwiseClick(View v, int viewId, int position,
                                             BaseModel model,
                                             boolean isAbuse) {
                    handleClick(v, viewId, position, (MyTasteArtist) model,
                            isAbuse);
                }

                protected void handleClick(View v, int viewId, int position,
                                           MyTasteArtist artist,
                                           boolean isAbuse) {
                    // The base handler runs first, even for repeated taps. Only the
                    // navigation below is skipped.
                    super.onOtherwiseClick(v, viewId, position, artist,
                            isAbuse);

                    // Taps flagged as abuse stop here, after the base handling, without opening
                    // any screen.
                    if (isAbuse) {
                        return;
                    }

                    FragmentActivity activity = MyTasteSummaryModelViewController.this.getActivity();

                    // The empty view's button and the toolbar's right text both report their view
                    // ids through this controller.
                    switch (viewId) {
                        case R.id.empty_button:
                            // Add Artists
                            MyTasteArtistAddFragment
                                    .startFragment(activity, true);
                            break;

                        case R.id.toolbar_right_text_btn:
                            AnalysisManager.event("v3_MyTaste_Main", "v3_Edit");

                            // An empty adapter sends the tap to the add-artist screen, the same as
                            // the empty view's button; otherwise it opens the edit pager.
                            if (MyTasteSummaryModelViewController.this.isEmptyAdapter()) {
                                // Add Artists
                                MyTasteArtistAddFragment
                                        .startFragment(activity, true);
                            } else {
                                // Edit
                                MyTasteEditPagerFragment
                                        .startFragment(activity);
                            }
                            break;

                        default:
                            // Any other view id is treated as a tap on an artist cell and opens
                            // that artist's detail by id; a null model does nothing.
                            if (artist != null) {
                                ArtistDetailFragment.startFragment(activity, artist.id, null);
                            }
                            break;
                    }
                }
            };

    /**
     * Stays null until inflateObject builds it for the TOOLBAR type, which needs a non-null
     * response; until then notifyToolbarDataSetChanged skips the enable update.
     */
    private GeneralToolbarLayout toolbarLayout;

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        // Makes the summary load as soon as the controller starts, with no user action needed.
        return true;
    }

    @Nullable
    @Override
    public RequestController<MyTasteSummaryResponse> onCreateRequestController(
            @NonNull DataHolder<MyTasteSummaryResponse> dataHolder) {
        // Every request, first page or not, targets the same summary endpoint, and responses go
        // through DefaultRequestCallback for the data holder passed in.
        return new ApiRequestController<MyTasteSummaryResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return ApiRaw.GET_MY_TASTE_SUMMARY;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<MyTasteSummaryResponse> instantiateRequestCallback(
                    @NonNull DataHolder<MyTasteSummaryResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container,
                                    @Nullable ViewGroup rootView, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the view comes back unattached and rootView only supplies
        // layout params.
        return inflater.inflate(R.layout.v3_layerview_list_layout, rootView, false);
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);
        // Applies the Edit enable state once the view exists, not only on later data changes.
        notifyToolbarDataSetChanged();
    }

    @Override
    public void notifyToolbarDataSetChanged() {
        super.notifyToolbarDataSetChanged();
        if (toolbarLayout != null) {
            // Edit is enabled only while the adapter has items. With nothing to show, the empty
            // view's button is the way to add artists.
            ToolbarHelper.setEnable(toolbarLayout, Toolbar.Target.RIGHT_TEXT, !isEmptyAdapter());
        }
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Array order fixes adapter positions: taste row, artist header, artist grid, then info
        // footer. The span lookup below depends on this order. Only the grid item gets the click
        // controller, so header and footer taps are not routed to it.
        return new RecyclerViewAdapter(context,
                new RecyclerViewAdapter.AdapterItem[]{
                        new MyTasteSummaryAdapterItem(mFragment, tasteDataHolder, null),
                        new MyTasteArtistAdapterItem(mFragment, artistTitleDataHolder, null),
                        new MyTasteArtistAdapterItem(mFragment, artistListDataHolder, clickEventController),
                        new MyTasteArtistAdapterItem(mFragment, infoDataHolder, null)
                }, this);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View view,
                                   @Nullable MyTasteSummaryResponse response) {
        // With no response yet, no toolbar is created and null is returned for every type.
        if (response == null) {
            return null;
        }
        switch (type) {
            case TOOLBAR:
                // Built once and then reused, so later inflations return the same instance that
                // notifyToolbarDataSetChanged updates.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setLineColor(ResourceHelper.getColor(R.color.v3_com01_02));
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
                    ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT,
                            ResourceHelper.getString(R.string.edit));
                }
                return toolbarLayout;
            default:
                return null;
        }
    }

    @Override
    public void showEmptyView() {
        // The empty view is wired to clickEventController, whose empty_button case opens the
        // add-artist screen.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_TASTE,
                clickEventController));
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType type) {
        return ResourceHelper.getString(R.string.mytaste_title);
    }

    /**
     * No custom back handling is provided, and back key support is switched off.
     */
    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {

        // Two columns: each artist cell takes one span, so cells pair up, while rows that need the
        // full width get span 2 from the lookup.
        GridLayoutManager manager =
                new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                MyTasteSummary data = ModelHelper.getResult(mDataHolder);
                if (data == null) {
                    // Before any result arrives, every position takes a single column.
                    return 1;
                }

                RecyclerViewAdapter adapter = getRecyclerViewAdapter();
                // With no adapter, lastPosition is -2 and never matches, so this rule is skipped.
                // Otherwise the last item spans both columns: the info footer when artists exist,
                // or the lone taste row when they don't.
                int lastPosition = (adapter != null ? adapter.getItemCount() : -1) - 1;
                if(lastPosition == position) {
                    return 2;
                }

                MyTaste taste = data.taste;
                MoreList<MyTasteArtist> artistMoreList = data.artists;

                // taste 데이터가 있을 때
                if(taste != null && taste.genres != null && taste.genres.size() > 0) {
                    // Example: taste with genres and 3 artists gives positions 0 taste, 1 header,
                    // 2 to 4 artists and 5 footer. Positions 0, 1 and 5 span 2, artists at 2 and 3
                    // share a row and 4 sits alone, matching the bottom viewType given to the
                    // third artist.
                    if(artistMoreList != null && artistMoreList.size() > 0) {
                        if(position == 0 || position == 1) {
                            return 2;
                        }
                    }
                } else {
                    // Without genres the taste row is left out, so position 0 is the artist header
                    // when artists exist.
                    if(artistMoreList != null && artistMoreList.size() >= 0) {
                        if(position == 0) {
                            return 2;
                        }
                    }
                }

                // Every remaining position, that is each artist cell, takes one column.
                return 1;
            }
        });
        return manager;
    }

}
