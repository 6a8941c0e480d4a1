/*
 * Drives the genre and theme browse screen. It fetches GET_GENRE through an ApiRequestController
 * and shows the result as a two-column grid backed by a single SearchGenreThemeAdapterItem. A
 * SearchDecoratorLayout sits above the grid as the only layer. One click controller serves both
 * grid cells and decorator views and routes by view id: to the premium page, to SearchFragment, to
 * the exclude filter dialog, or to a genre or theme playlist. After the view is created, a filter
 * tutorial is shown once per install setting.
 */
package com.linecorp.linemusic.android.contents.search;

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
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MultiChoiceDialogFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragmentActivity;
import com.linecorp.linemusic.android.contents.search.genre.GenrenEndPlaylistFragment;
import com.linecorp.linemusic.android.contents.search.genre.SearchGenreThemeAdapterItem;
import com.linecorp.linemusic.android.contents.view.common.TutorialLayout;
import com.linecorp.linemusic.android.contents.view.decorator.SearchDecoratorLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.SearchHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.model.genre.GenreResponse;
import com.linecorp.linemusic.android.model.genre.GenreType;

import java.util.List;

public class SearchGenreModelViewController extends AbstractModelViewController<GenreResponse> {

    /**
     * Stays null until inflateObject handles DECORATOR, which is why showFilterTutorial and
     * notifyDecoratorDataSetChanged check it first.
     */
    private SearchDecoratorLayout decoratorLayout;

    /**
     * Feeds the grid from mDataHolder's result; if there is no result or it is empty, it returns
     * null, otherwise it tags every item with view type 0, the only type the single adapter item
     * serves.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Genre> genreDataHolder =
            new SimpleAdapterDataHolder<Genre>() {
                @Override
                @Nullable
                public List<Genre> getDisplayList() {
                    MoreList moreList = ModelHelper.getResult(mDataHolder);
                    if (moreList != null && moreList.size() > 0) {
                        return ModelHelper.setViewType(moreList.getItemList(), 0);
                    }

                    return null;
                }
            };

    /**
     * The same instance is attached to the grid adapter item and to the decorator layout, so
     * decorator clicks arrive here too, with view ids such as the banner or filter button.
     */
    private final BasicClickEventController<Genre> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController() {
                @Override
                public void onOtherwiseClick(View view, int viewId, int position,
                                             BaseModel item, boolean isAbuse) {
                    // The simple controller hands over a BaseModel, so the item is cast to Genre;
                    // decorator clicks may carry no item at all.
                    handleItemClick(view, viewId, position, (Genre) item, isAbuse);
                }

                protected void handleItemClick(View view, int viewId, int position,
                                            Genre data, boolean isAbuse) {
                    // The parent handler runs first, even for repeated taps, which then stop here.
                    super.onOtherwiseClick(view, viewId, position, data, isAbuse);
                    if (isAbuse) {
                        return;
                    }

                    switch (viewId) {
                        case R.id.banner_layout:
                        case R.id.banner_button:
                            // Both banner ids share one event category and differ only in the
                            // action: the button logs "v3_SelectTryItFree" and the rest of the
                            // banner logs "v3_DisplayBanner".
                            AnalysisManager.event(
                                    "v3_PremiumBanner_RFT",
                                    viewId == R.id.banner_button ? "v3_SelectTryItFree" : "v3_DisplayBanner"
                            );
                            PremiumPageFragmentActivity.startActivity(
                                    SearchGenreModelViewController.this.getActivity(), PremiumPageFragment.PremiumType.DEFAULT
                            );
                            break;
                        case R.id.input_text:
                            SearchFragment.startFragment(SearchGenreModelViewController.this.getActivity());
                            break;
                        case R.id.filter_btn:
                            SearchHelper.showExcludeFilter(SearchGenreModelViewController.this.getActivity(), new MultiChoiceDialogFragment.OnItemClickListener() {
                                @Override
                                public boolean onItemClick(int position, boolean checked) {
                                    // Each check toggle in the filter dialog refreshes the
                                    // decorator, so the filter button's enabled state follows the
                                    // download-only setting at once.
                                    SearchGenreModelViewController.this.notifyDecoratorDataSetChanged();
                                    return false;
                                }
                            });
                            break;
                        default:
                            // A click with an unmatched id and no genre item does nothing.
                            if (data == null) {
                                return;
                            }

                            // Stays null for genre types other than NORMAL and THEME; those still
                            // open the playlist screen, but with a null screen name and no
                            // analytics event.
                            String category = null;

                            if(data.getGenreType() == GenreType.NORMAL){
                                category = "v3_Search_SearchMain_GenreEnd";
                                AnalysisManager.event("v3_search_GenreEnd","v3_SelectPlaylist", data.name);
                            }else if(data.getGenreType() == GenreType.THEME){
                                category = "v3_Search_SearchMain_ThemeEnd";
                                AnalysisManager.event("v3_search_ThemeEnd","v3_SelectPlaylist", data.name);
                            }

                            GenrenEndPlaylistFragment.startFragment(
                                    SearchGenreModelViewController.this.getActivity(),
                                    data.getGenreType(),
                                    data.id,
                                    data.name,
                                    new AnalysisManager.ScreenName( category)
                            );
                            break;
                    }
                }
            };

    @Override
    @Nullable
    public RequestController<GenreResponse> onCreateRequestController(@NonNull DataHolder<GenreResponse> dataHolder) {
        return new ApiRequestController<GenreResponse>(dataHolder) {
            @Override
            public RequestParam getRequestParam() {
                // The refresh flag is ignored: every load, first or refresh, hits GET_GENRE.
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean refresh) {
                        return ApiRaw.GET_GENRE;
                    }
                };
            }

            @Override
            @Nullable
            public RequestCallback<GenreResponse> instantiateRequestCallback(@NonNull DataHolder<GenreResponse> dataHolder) {
                // Qualified creation binds the default callback to this controller instance, so
                // results land in this controller's data holder handling.
                return SearchGenreModelViewController.this.new DefaultRequestCallback();
            }
        };
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, @Nullable View parentView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout must contain R.id.tutorial_view, or showFilterTutorial finds nothing to
        // show.
        return inflater.inflate(R.layout.v3_tutorial_layerview_list_layout, container, false);
    }

    @Override
    public void onViewCreated(Context context, View rootView, Bundle savedInstanceState) {
        super.onViewCreated(context, rootView, savedInstanceState);
        // Runs after super.onViewCreated so getContentView() can already return the inflated
        // layout.
        showFilterTutorial();
    }

    private void showFilterTutorial() {
        // The flag is saved before anything is shown, so the tutorial is tried only once, even if
        // the tutorial view or decorator is missing at this point.
        if (!SettingsManager.isNewFeatureSearchFilter()) {
            SettingsManager.setNewFeatureSearchFilter(true);

            View filterBtn = null;
            if(this.decoratorLayout != null) {
                // If the decorator has not been inflated yet, filterBtn stays null and the
                // tutorial is shown with a null anchor.
                filterBtn = decoratorLayout.findViewById(R.id.filter_btn);
            }

            View contentView = getContentView();
            TutorialLayout tutorialLayout = null;

            if(contentView != null) {
                tutorialLayout = (TutorialLayout) contentView.findViewById(R.id.tutorial_view);
            }

            if (contentView != null && tutorialLayout != null) {
                tutorialLayout.show(TutorialLayout.Type.SEARCH_FILTER, filterBtn);
            }
        }
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                new SearchGenreThemeAdapterItem(mFragment, genreDataHolder, clickEventController),
        }, this);
    }

    @Override
    public @Nullable RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Two columns, so genre cells lay out in pairs per row.
        return new GridLayoutManager(context, 2);
    }

    @Override
    @NonNull
    public View[] getLayers(@NonNull Context context) {
        // The decorator is the only layer; before inflateObject runs, this array holds a single
        // null.
        return new View[] { decoratorLayout };
    }

    @Override
    public @Nullable BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType type) {
        return null;
    }

    @Override
    public int getLayerMinHeight() {
        return ResourceHelper.getDimen(R.dimen.v3_search_title_height);
    }

    @Override
    public InflateType[] generateInflateType() {
        // Only DECORATOR is requested, so inflateObject needs only that case; for any other type
        // it returns null.
        return new InflateType[] { InflateType.DECORATOR };
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View container,
                                   @Nullable GenreResponse response) {
        Object result = null;

        switch (inflateType) {
            case DECORATOR:
                // Reused once created, so repeated inflation neither builds a second layout nor
                // attaches the click listener twice.
                if (decoratorLayout == null) {
                    decoratorLayout = new SearchDecoratorLayout(mContext);
                    decoratorLayout.applyOnClickListener(clickEventController);
                }
                result = decoratorLayout;

                break;
        }

        return result;
    }

    @Override
    public void showEmptyView() {
        LinearLayoutEx view = ResultViewHelper.getEmptyView(
                mFragment,
                ResultViewHelper.ViewType.EMPTY_CONTENT,
                null
        );

        setEmptyView(view);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void notifyDecoratorDataSetChanged() {
        // Runs the base refresh first; after that the banner is updated, and the layer view is
        // laid out again only when updateBanner returns true.
        super.notifyDecoratorDataSetChanged();

        if (decoratorLayout != null) {
            if (decoratorLayout.updateBanner()) {
                mLayerViewLayout.forceLayout();
            }

            // Re-read on every refresh so the filter button matches the current download-only
            // exclude setting.
            decoratorLayout.enableFilter(SettingsManager.isSearchExcludeDownloadOnly());
        }
    }

    @Override
    public boolean isSupportBackKey() {
        // Together with the null getBackKeyListener, this controller does no back-key handling of
        // its own.
        return false;
    }

}
