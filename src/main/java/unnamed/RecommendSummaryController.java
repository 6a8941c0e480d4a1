/*
 * Builds the recommendation summary screen from one ApiRaw.GET_RECOMMEND_SUMMARY response by
 * flattening it into a single list of Playlist rows. Each row's tag and viewType tell
 * RecommendSummaryAdapterItem what it is: a taste card (0 or 1), section playlists (2), section
 * separators (3) or a banner (4). applySummary rebuilds that shared list on each response, and the
 * data holder returns it as is. One click controller takes row, separator, toolbar and empty-view
 * clicks and picks the screen to open from the view id, the row tag or the separator's Pair. After
 * a successful load, the my-taste tutorial is offered once.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractListModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.recommend.RecommendOfficialFragment;
import com.linecorp.linemusic.android.contents.recommend.RecommendPersonalFragment;
import com.linecorp.linemusic.android.contents.recommend.RecommendSummaryAdapterItem;
import com.linecorp.linemusic.android.contents.recommend.RecommendTimelyPagerFragment;
import com.linecorp.linemusic.android.contents.view.common.TutorialLayout;
import com.linecorp.linemusic.android.contents.view.recommend.ItemRecommendUserInfoLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.recommend.RecommendPlaylistSummary;
import com.linecorp.linemusic.android.model.recommend.RecommendPlaylistSummaryResponse;
import com.linecorp.linemusic.android.model.recommend.TimelyType;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RecommendSummaryController extends AbstractListModelViewController {
    /**
     * Marks which section a separator row heads. addSection stores it as Pair.first on the
     * separator's tag, and handleSeparatorClick reads it back to choose the screen.
     */
    enum SectionType {
        FOR_YOU,
        TIMELY_THEME,
        RECOMMEND
    };
    /**
     * Formats the dates shown on the taste card in buildTasteItem, with the locale fixed to
     * English rather than taken from the device.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
    /**
     * Holds the flattened row list for the whole screen. applySummary clears and refills it, and
     * the data holder hands this same instance to the adapter item.
     */
    private final List<Playlist> playlists = new ArrayList<>();

    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder =
            new SimpleAdapterDataHolder<Playlist>() {
                @Nullable
                @Override
                public List<Playlist> getDisplayList() {
                    // Returns the live list, which is never null; after a null response it is
                    // simply empty.
                    return playlists;
                }
            };

    private final BasicClickEventController<Playlist> clickController =
            new BasicClickEventController.SimpleBasicClickEventController() {

                @Override
                public void onOtherwiseClick(View view, int code, int pos, BaseModel item, boolean wasScheduling) {
                    // Narrows the clicked model to Playlist. The item can be null, which the
                    // default branch checks.
                    handleClick(view, code, pos, (Playlist) item, wasScheduling);
                }

                @Override
                public void onSeparatorClick(int pos, BaseModel model) {
                    // Separator rows are also Playlist objects built by addSection, so the cast
                    // matches what this controller puts in the list.
                    handleSeparatorClick(pos, (Playlist) model);
                }

                protected void handleClick(View view, int code, int pos, Playlist item, boolean wasScheduling) {
                    super.onOtherwiseClick(view, code, pos, item, wasScheduling);

                    // Only a scheduled click is rejected up front. A null item is still allowed
                    // because the two fixed view ids do not need one.
                    if (wasScheduling) {
                        return;
                    }

                    // code is the clicked view id. The setup button and the toolbar's right text
                    // open the taste screens through music URIs, and any other id acts on the
                    // row's item.
                    switch (code) {
                        case R.id.userinfo_setup: {
                            AnalysisManager.event("v3_Home_RecommendEnd", "v3_SetTastes");
                            FragmentMoveHelper.move(RecommendSummaryController.this.getActivity(), MessageUtils.getMusicUri("mytaste_add"), false);
                            break;
                        }

                        // Opens the taste summary, whereas userinfo_setup above opens the
                        // add-taste screen.
                        case R.id.toolbar_right_text_btn: {
                            AnalysisManager.event("v3_Home_RecommendEnd", "v3_Tastes");
                            FragmentMoveHelper.move(RecommendSummaryController.this.getActivity(), MessageUtils.getMusicUri("mytaste_summary"), false);
                            break;
                        }

                        default: {
                            if (item != null) {
                                // A Banner tag marks the row from buildBannerItem, which opens the
                                // timely pager. A row with any other tag, or none, is opened as a
                                // playlist.
                                Object tag = item.tag;
                                if (tag instanceof RecommendPlaylistSummary.Banner) {
                                    AnalysisManager.event("v3_Home_RecommendEnd", "v3_Banner");
                                    openBanner((RecommendPlaylistSummary.Banner)tag);
                                }
                                else {
                                    openPlaylist(item, RecommendSummaryController.this.getActivity());
                                }
                            }
                            break;
                        }
                    }
                }

                protected void handleSeparatorClick(int pos, Playlist model) {
                    super.onSeparatorClick(pos, model);

                    // The activity is read once here and used by whichever section screen is
                    // started.
                    FragmentActivity activity = RecommendSummaryController.this.getActivity();
                    Object tag = model.tag;
                    // Each guard returns quietly unless the row has the shape addSection builds: a
                    // SeparateTagModel whose tag is a Pair with a SectionType first.
                    if (!(tag instanceof SeparateTagModel)) {
                        return;
                    }

                    SeparateTagModel separator = (SeparateTagModel)tag;
                    if (!(separator.tag instanceof Pair<?, ?>)) {
                        return;
                    }

                    // This unchecked cast assumes pair.first is a SectionType, as addSection sets
                    // it in all three cases.
                    Pair<SectionType, ?> pair = (Pair<SectionType, ?>)separator.tag;
                    SectionType sectionType = pair.first;
                    if (null == sectionType) {
                        return;
                    }

                    // The event carries the separator's visible label, not the section type.
                    AnalysisManager.event("v3_Home_RecommendEnd", "v3_SelectModuleTitle", separator.label);
                    switch (sectionType) {
                        case FOR_YOU:
                            RecommendPersonalFragment.startFragment(
                                    activity, "RecommendPersonalFragment", RecommendPersonalFragment.class);
                            break;

                        case TIMELY_THEME:
                            // Only the timely-theme separator carries the banner as pair.second.
                            // When the summary had no banner it is null, and the click opens
                            // nothing.
                            if (pair.second instanceof RecommendPlaylistSummary.Banner) {
                                openBanner((RecommendPlaylistSummary.Banner)pair.second);
                            }
                            break;

                        case RECOMMEND:
                            RecommendOfficialFragment.startFragment(
                                    activity, "RecommendOfficialFragment", RecommendOfficialFragment.class);
                            break;
                    }
                }

                private void openBanner(RecommendPlaylistSummary.Banner banner) {
                    FragmentActivity activity = RecommendSummaryController.this.getActivity();
                    // With no activity, the banner click is dropped.
                    if (activity != null) {
                        // The last argument is the page index of the banner's timely type.
                        RecommendTimelyPagerFragment.startFragment(
                                activity,
                                "RecommendTimelyPagerFragment", RecommendTimelyPagerFragment.class,
                                timelyTypeIndex(banner.timelyType));
                    }
                }

                // position of the banner's timely type among all TimelyType values
                private int timelyTypeIndex(String type) {
                    TimelyType selectedType = TimelyType.typeOf(type);

                    // The index defaults to page 0 when no enum value matches. For example, with
                    // values A, B, C and a type mapping to C, the loop returns 2.
                    int select = 0;
                    TimelyType[] allTypes = TimelyType.values();
                    for (int i = 0, size = allTypes.length; i < size; i ++) {
                        if (selectedType == allTypes[i]) {
                            select = i;
                        }
                    }
                    return select;
                }

                private void openPlaylist(Playlist playlist, FragmentActivity activity) {
                    // Logs the playlist's type name with the playlist, then opens its end screen
                    // under a screen name derived from that playlist.
                    AnalysisManager.event("v3_Home_RecommendEnd", "v3_SelectPlaylist", playlist.getType().name(), playlist);
                    PlaylistEndFragment.startFragment(activity, playlist, PlaylistHelper.getRecommendScreenName(playlist));
                }
            };

    @Override
    public void dispatchApiAtSuccess(boolean entireLoad, @Nullable Response response) {
        // The two success hooks are split: this one rebuilds the rows, while dispatchApiOnSuccess
        // below only triggers the tutorial.
        applySummary(entireLoad, (RecommendPlaylistSummaryResponse)response);
    }

    @Override
    public void dispatchApiOnSuccess(boolean entireLoad, @Nullable Response response) {
        applySummaryOnSuccess(entireLoad, (RecommendPlaylistSummaryResponse) response);
    }

    @NonNull
    @Override
    public ApiRaw getApiRaw() {
        return ApiRaw.GET_RECOMMEND_SUMMARY;
    }

    public void applySummary(
            boolean entireLoad,
            @Nullable RecommendPlaylistSummaryResponse response) {
        // The superclass sees the response first. Clearing before the null check means a null
        // response or result leaves an empty list rather than the previous rows.
        super.dispatchApiAtSuccess(entireLoad, response);

        playlists.clear();
        if (response == null || response.result == null) {
            return;
        }

        // Rows are appended in a fixed order: taste card, for-you section, timely-theme section,
        // banner, official section, and any missing or empty part is skipped. For example, a
        // taste, 3 personalized, 0 timely, a banner and 2 official playlists give 1 + (1 + 3) + 0
        // + 1 + (1 + 2) = 9 rows.
        RecommendPlaylistSummary summary = response.result;

        // mytaste
        Playlist tasteItem = buildTasteItem(summary.taste);
        if (tasteItem != null) {
            playlists.add(tasteItem);
        }

        // onlyforyou
        addSection(summary.personalizedPlaylists, summary.banner, playlists, SectionType.FOR_YOU);
        // timelytheme
        addSection(summary.timelyThemePlaylists, summary.banner, playlists, SectionType.TIMELY_THEME);

        // banner
        Playlist bannerItem = buildBannerItem(summary);
        if (bannerItem != null) {
            playlists.add(bannerItem);
        }

        // recommendation
        addSection(summary.officialPlaylists, summary.banner, playlists, SectionType.RECOMMEND);
    }

    public void applySummaryOnSuccess(
            boolean entireLoad,
            @Nullable RecommendPlaylistSummaryResponse response
    ) {
        // The tutorial check runs after the superclass has handled the success.
        super.dispatchApiOnSuccess(entireLoad, response);

        showMyTasteTutorial();
    }

    private void showMyTasteTutorial() {
        // A set flag means the tutorial was already handled. The flag is set before the views are
        // looked up, so a load where either view is missing still counts as done.
        if (SettingsManager.isNewFeatureMyTaste()) {
            return;
        }

        AnalysisManager.event(getScreenName(), "v3_DisplayTutorialTastes");
        SettingsManager.setNewFeatureMyTaste(true);

        View view = getContentView();
        TutorialLayout tutorial = null;
        if (null != view) {
            // The tutorial overlay is looked up in the content view, whose layout is chosen by
            // getLayoutResId.
            tutorial = (TutorialLayout)view.findViewById(R.id.tutorial_view);
        }

        View tutorialTarget = null;
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // The tutorial points at the toolbar's right text, which onInflateToolbar fills with
            // the taste label.
            tutorialTarget = toolbar.getView(Toolbar.Target.RIGHT_TEXT);
        }

        // Both the overlay and its target are needed before anything is shown.
        if (null == tutorial || null == tutorialTarget) {
            return;
        }

        tutorial.show(TutorialLayout.Type.RECOMMEND_SUMMARY_MY_TASTE, tutorialTarget);
    }

    @Override
    public RecyclerViewAdapter.AdapterItem<?>[] getAdapterItems() {
        return new RecyclerViewAdapter.AdapterItem<?>[] {
                new RecommendSummaryAdapterItem(mFragment, playlistDataHolder, clickController)
        };
    }

    @Override
    public void onInflateToolbar(@NonNull GeneralToolbarLayout toolbarLayout) {
        super.onInflateToolbar(toolbarLayout);

        toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_TEXT);

        ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickController);

        // This right text is the target that showMyTasteTutorial looks up through
        // Toolbar.Target.RIGHT_TEXT.
        ToolbarHelper.setText(
                toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.recommend_end_go_mytaste));
    }

    @Nullable
    @Override
    public CharSequence getToolbarTitle() {
        return ResourceHelper.getString(R.string.recommend_end_title);
    }

    @Override
    public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(
                mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickController));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickController;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController controller) {
        super.onBindBasicClickEventController(controller);

        // After the base binding, the separator layout id is registered for separator events, with
        // null as the second argument.
        controller.prepareSeparateItemEvent(R.id.separate_layout, null);
    }

    private Playlist buildTasteItem(RecommendPlaylistSummary.Taste taste) {
        // No taste data means no taste card at all.
        if (taste == null) {
            return null;
        }

        ItemRecommendUserInfoLayout.ViewModel viewModel = new ItemRecommendUserInfoLayout.ViewModel();

        // The whole user name is highlighted, since the name is passed as both the text and the
        // part to highlight.
        viewModel.name = TextDecoratorHelper.getHighlight(taste.userName, taste.userName, ResourceHelper.getColor(R.color.default_green));

        // the line holding the "{0}" placeholder becomes the name title, the mirrored line the message
        String str = ResourceHelper.getString(R.string.recommend_end_mytaste_title);
        // For example, with lines "Hello" and "{0} san", nameIndex is 1, so nameTitle is " san"
        // and message is "Hello". With three lines and {0} on the first, message is the third. If
        // no line holds {0}, nameIndex stays 0 and message is the last line, which is the same
        // line for a one-line string.
        String[] values = str.split("\\n");
        int nameIndex = 0;
        for (int i = 0, size = values.length; i < size; i ++) {
            String value = values[i];
            if (!TextUtils.isEmpty(value) && value.contains("{0}")) {
                nameIndex = i;
                break;
            }
        }

        // Pattern.quote makes the braces literal for replaceAll, which takes a regex.
        viewModel.nameTitle = values[nameIndex].replaceAll(Pattern.quote("{0}"), "");
        viewModel.message = values[values.length - 1 - nameIndex];

        int count = 0;
        StringBuilder genres = new StringBuilder();
        // Genre names are joined with a fullwidth comma and a space, so Rock and Jazz give "Rock，
        // Jazz".
        if (taste.genres != null && taste.genres.size() > 0) {
            List<Genre> list = taste.genres.getItemList();
            count = list.size();
            for (int i = 0, max = list.size(); i < max; i ++) {
                genres.append(list.get(i).name);
                if (i + 1 < max) {
                    genres.append("\uff0c ");
                }
            }
        }

        // count is the number of genres. Zero genres, including a null genre list, switch both the
        // genre line and the date line to their no-taste texts.
        if (count > 0) {
            viewModel.genreMessage = ResourceHelper.getString(R.string.recommend_end_mytaste_genre, genres.toString());
        }
        else {
            viewModel.genreMessage = ResourceHelper.getString(R.string.recommend_end_mytaste_zero_description);
        }

        if (count > 0) {
            // taste.updated is passed to new Date(long), so it is read as milliseconds since the
            // epoch. Without genres, today's date is shown instead.
            viewModel.updateDate = ResourceHelper.getString(R.string.recommend_end_mytaste_update, dateFormat.format(new Date(taste.updated)));
        }
        else {
            viewModel.updateDate = ResourceHelper.getString(R.string.recommend_end_mytaste_today, dateFormat.format(new Date()));
        }

        Playlist playlist = new Playlist();
        playlist.tag = viewModel;
        // View type 1 is used for a card with genres and 0 for one without.
        playlist.viewType = count > 0 ? 1 : 0;
        return playlist;
    }

    private void addSection(
            MoreList<Playlist> section,
            RecommendPlaylistSummary.Banner banner, List<Playlist> allPlaylist, SectionType sectionType) {
        // A missing or empty section adds nothing, not even its separator.
        if (section == null || section.size() <= 0) {
            return;
        }

        SeparateTagModel separator = null;
        switch (sectionType) {
            case FOR_YOU:
                separator = new SeparateTagModel(ResourceHelper.getString(R.string.recommend_end_tag_onlyforyou), true, false);
                // The Pair's first value is what handleSeparatorClick switches on; only
                // TIMELY_THEME stores a second value.
                separator.tag = new Pair<>(sectionType, null);
                break;

            case TIMELY_THEME:
                separator = new SeparateTagModel(ResourceHelper.getString(R.string.recommend_end_tag_timelytheme), true, false);
                separator.tag = new Pair<>(sectionType, banner);
                break;

            case RECOMMEND:
                separator = new SeparateTagModel(ResourceHelper.getString(R.string.recommend_end_tag_officialplaylist), true, false);
                separator.tag = new Pair<>(sectionType, null);
                break;
        }

        Playlist playlist = new Playlist();
        playlist.tag = separator;
        // View type 3 marks the separator row placed ahead of its section.
        playlist.viewType = 3;

        allPlaylist.add(playlist);

        // The section's playlists get view type 2 and follow the separator. The list returned by
        // setViewType is what gets appended.
        allPlaylist.addAll(ModelHelper.setViewType(section.getItemList(), 2));
    }

    private Playlist buildBannerItem(RecommendPlaylistSummary summary) {
        if (summary.banner == null) {
            return null;
        }

        Playlist playlist = new Playlist();
        playlist.tag = summary.banner;
        // View type 4 marks the banner row, and its Banner tag is what handleClick checks to open
        // the timely pager.
        playlist.viewType = 4;
        return playlist;
    }

    @Override
    public int getLayoutResId() {
        // showMyTasteTutorial finds the tutorial overlay in this layout by R.id.tutorial_view;
        // without that view the tutorial is skipped.
        return R.layout.v3_tutorial_layerview_list_layout;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        // The summary API is requested as soon as the screen starts.
        return true;
    }
}
