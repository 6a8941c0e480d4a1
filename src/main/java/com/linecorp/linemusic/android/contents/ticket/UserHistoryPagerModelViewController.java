/*
 * Runs a pager screen built from a UserHistory, with cancel and quit buttons where quit calls
 * PurchaseHelper.cancelSubscription. onRestoreParam reads the history and applyHistory decides
 * whether a user-info tab leads the track and artist tabs; getPageCount, getPage and getPageTitle
 * all branch on that choice. onPageSelected updates the page indicator and stores a per-page
 * analytics name, which the button clicks, the toolbar close and the back key all pass to
 * AnalysisManager.event. The history must be restored before pages are requested, because getPage
 * and getPageTitle unbox hasUserInfoTab.
 */
package com.linecorp.linemusic.android.contents.ticket;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.view.IndicatorView;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.decorator.UserHistoryDecoratorLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.model.user.UserHistory;

public class UserHistoryPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {
    /**
     * applyHistory shows the user-info tab only when at least this many of its three availability
     * flags are true.
     */
    public static final int MIN_USERHISTORY_ITEMS = 2;

    /**
     * With the info tab the pages are info, track, artist; without it only track and artist
     * remain.
     */
    public static final int PAGE_COUNT = 3;
    public static final int PAGE_COUNT_WITHOUT_HISTORY = 2;

    public static final int INDEX_USER_INFO = 0;

    /**
     * Each _WITHOUT_HISTORY index is the same page shifted down by one, because the info tab at
     * index 0 is absent.
     */
    public static final int INDEX_TRACK = 1;
    public static final int INDEX_TRACK_WITHOUT_HISTORY = 0;

    public static final int INDEX_ARTIST = 2;
    public static final int INDEX_ARTIST_WITHOUT_HISTORY = 1;

    /**
     * Boxed so that null means no history has been applied yet; getPageCount then returns 0 and
     * onPageSelected logs nothing.
     */
    private Boolean hasUserInfoTab;
    private UserHistory userHistory;

    private GeneralToolbarLayout toolbarLayout;
    private UserHistoryDecoratorLayout decoratorLayout;
    private IndicatorView indicatorView;

    /**
     * Set per page in onPageSelected and used as the first argument of every AnalysisManager.event
     * call in this class; it stays null until a matching page is selected.
     */
    private String analysisEventName;

    /**
     * Shared by the toolbar close button and the cancel and quit buttons wired up in onBindLayout.
     */
    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int groupPosition, int childPosition, BaseModel data, boolean fromPopup) {
            // Every click that the base controller does not handle comes here, with its data cast
            // to Null.
            onButtonClick(view, groupPosition, childPosition, (Null) data, fromPopup);
        }

        protected void onButtonClick(View view, int groupPosition, int childPosition, Null data, boolean fromPopup) {
            // The base handling always runs first; only a click that did not come from a popup
            // goes on to the button actions.
            super.onOtherwiseClick(view, groupPosition, childPosition, data, fromPopup);
            if (fromPopup) {
                return;
            }

            final FragmentActivity activity = UserHistoryPagerModelViewController.this.getActivity();
            if (activity == null) {
                return;
            }

            // groupPosition is matched against view ids, so it must carry the clicked button's id;
            // any other value does nothing.
            switch (groupPosition) {
                case R.id.cancel_button:
                    AnalysisManager.event(analysisEventName, "v3_SunscriptionMaintain");
                    // The cast assumes the hosting activity is StackableAccessible, which
                    // startFragment checks before it pushes this screen.
                    AppHelper.popMainStack((Stackable.StackableAccessible) activity, false);
                    break;
                case R.id.quit_button:
                    AnalysisManager.event(analysisEventName, "v3_SubscriptionCancel");
                    PurchaseHelper.cancelSubscription(activity);
                    break;
            }
        }

        @Override
        public boolean dispatchPopFragment() {
            // Logs the close before the base class pops the fragment, using whatever page name is
            // current.
            AnalysisManager.event(analysisEventName, "v3_Close");
            return super.dispatchPopFragment();
        }
    };

    public UserHistoryPagerModelViewController() {
        super(false);
    }

    @Override
    public void onRestoreParam(@NonNull final Bundle args) {
        super.onRestoreParam(args);

        this.userHistory = (UserHistory) args.getSerializable(UserHistoryPagerFragment.PARAM_USERHISTORY);
        // Sets hasUserInfoTab from the restored history; a missing history leaves it null, so the
        // pager reports zero pages.
        applyHistory(this.userHistory);
    }

    @Override
    public void onStart() {
        super.onStart();

        /* Hide the Gnb Tab Layout */
        final FragmentActivity activity = getActivity();
        AppHelper.hideGnbTab(activity);
    }

    @Override
    public boolean isEmptyAdapter() {
        return (getUserHistory() == null);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // The indicator is updated before the analytics name, and it is updated even when
        // hasUserInfoTab is still null.
        handleSelectPage2(position);

        // Example: with the info tab, position 1 gives BestPlayed; without it, position 1 gives
        // MyArtists. A position outside the current layout keeps the previous name.
        if (this.hasUserInfoTab != null) {
            if (this.hasUserInfoTab) {
                switch (position) {
                    case INDEX_USER_INFO:
                        this.analysisEventName =
                                "v3_Settings_Ticketinfo_Subscription_Cancel_MyMusic";
                        break;
                    case INDEX_TRACK:
                        this.analysisEventName =
                                "v3_Settings_Ticketinfo_Subscription_Cancel_BestPlayed";
                        break;
                    case INDEX_ARTIST:
                        this.analysisEventName =
                                "v3_Settings_Ticketinfo_Subscription_Cancel_MyArtists";
                        break;
                }
            } else {
                switch (position) {
                    case INDEX_TRACK_WITHOUT_HISTORY:
                        this.analysisEventName =
                                "v3_Settings_Ticketinfo_Subscription_Cancel_BestPlayed";
                        break;
                    case INDEX_ARTIST_WITHOUT_HISTORY:
                        this.analysisEventName =
                                "v3_Settings_Ticketinfo_Subscription_Cancel_MyArtists";
                        break;
                }
            }
        }
    }

    private void handleSelectPage2(int position) {
        // indicatorView is assigned in onBindLayout; until then a page selection skips the
        // indicator.
        if (this.indicatorView == null) {
            return;
        }
        final IndicatorView indicatorView = this.indicatorView;
        // The count is reset on every selection so it always matches getPageCount.
        indicatorView.setCount(getPageCount());
        indicatorView.setPosition(position);
    }

    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        // A new listener is built on each call; it only logs the close under the current page name
        // and returns false.
        return new BackKeyListener() {
            @Override
            public boolean OnBackKeyEvent() {
                AnalysisManager.event(analysisEventName, "v3_Close");
                return false;
            }
        };
    }

    @Override
    public int getContentViewResourceId() {
        return R.layout.v3_userhistory_pager_layout;
    }

    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return this.clickEventController;
    }

    @Override
    public int getPageCount() {
        // Example: a history with only the playlist and cache flags gives itemCount 2, so
        // hasUserInfoTab is true and 3 pages are shown; a history with one flag gives 2 pages.
        if (getUserHistory() == null || this.hasUserInfoTab == null) {
            return 0;
        }

        return this.hasUserInfoTab ? PAGE_COUNT : PAGE_COUNT_WITHOUT_HISTORY;
    }

    @Override
    public Fragment getPage(int position) {
        // Unboxing hasUserInfoTab throws if it is still null, so pages may only be asked for once
        // getPageCount is above zero.
        if (this.hasUserInfoTab) {
            switch (position) {
                case INDEX_USER_INFO:
                    // The info tab is created with no arguments; each content tab is created by
                    // newInstance with its content type.
                    return Fragment.instantiate(this.mContext, UserHistoryInfoTabFragment.class.getName(), null);
                case INDEX_TRACK:
                    return UserHistoryContentTabFragment.newInstance(mContext, UserHistoryContentTabFragment.ContentType.TRACK);
                case INDEX_ARTIST:
                    return UserHistoryContentTabFragment.newInstance(mContext, UserHistoryContentTabFragment.ContentType.ARTIST);
            }
        } else {
            switch (position) {
                case INDEX_TRACK_WITHOUT_HISTORY:
                    return UserHistoryContentTabFragment.newInstance(mContext, UserHistoryContentTabFragment.ContentType.TRACK);
                case INDEX_ARTIST_WITHOUT_HISTORY:
                    return UserHistoryContentTabFragment.newInstance(mContext, UserHistoryContentTabFragment.ContentType.ARTIST);
            }
        }
        // Reached for any position outside the current layout, for example position 2 when there
        // is no info tab.
        throw new IllegalArgumentException(String.valueOf(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (this.hasUserInfoTab) {
            switch (position) {
                case INDEX_USER_INFO:
                    // Titles are the class name or the enum constant name, which keeps each tab's
                    // title distinct.
                    return UserHistoryInfoTabFragment.class.getName();
                case INDEX_TRACK:
                    return UserHistoryContentTabFragment.ContentType.TRACK.name();
                case INDEX_ARTIST:
                    return UserHistoryContentTabFragment.ContentType.ARTIST.name();
            }
        } else {
            switch (position) {
                case INDEX_TRACK_WITHOUT_HISTORY:
                    return UserHistoryContentTabFragment.ContentType.TRACK.name();
                case INDEX_ARTIST_WITHOUT_HISTORY:
                    return UserHistoryContentTabFragment.ContentType.ARTIST.name();
            }
        }
        throw new IllegalArgumentException(String.valueOf(position));
    }

    @Override
    public AbstractModelViewController.InflateType[] generateInflateType() {
        return new AbstractModelViewController.InflateType[]{
                AbstractModelViewController.InflateType.TOOLBAR,
                AbstractModelViewController.InflateType.DECORATOR
        };
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View rootView, @Nullable NullResponse model) {
        switch (inflateType) {
            case TOOLBAR: {
                // The toolbar is looked up and configured only once; later calls return the cached
                // layout.
                if (this.toolbarLayout == null) {
                    this.toolbarLayout = (GeneralToolbarLayout) rootView.findViewById(R.id.toolbar);
                    this.toolbarLayout.setType(Toolbar.Type.NONE_TITLE_IMAGE);
                    this.toolbarLayout.setTransientEffectEnabled(false);

                    // The right button gets the close icon and the shared click controller, whose
                    // dispatchPopFragment logs v3_Close.
                    ToolbarHelper.setImageResource(this.toolbarLayout, Toolbar.Target.RIGHT_BUTTON,
                            R.drawable.tool_ic_close, this.clickEventController);
                }
                return this.toolbarLayout;
            }
            case DECORATOR:
                if (this.decoratorLayout == null) {
                    this.decoratorLayout = (UserHistoryDecoratorLayout) rootView.findViewById(R.id.decorator_view);
                }
                return this.decoratorLayout;
        }
        // Any inflate type other than TOOLBAR and DECORATOR yields null.
        return null;
    }

    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View rootView) {
        super.onBindLayout(context, rootView);

        // Assigning indicatorView here lets handleSelectPage2 start updating the indicator.
        this.indicatorView = (IndicatorView) rootView.findViewById(R.id.view_pager_indicator);
        this.indicatorView.setIndicatorResource(R.drawable.ic_indicator_normal, R.drawable.ic_indicator_select,
                R.dimen.v3_userhistory_viewpager_indicator_space);

        // Both buttons go to the same controller; onButtonClick tells them apart.
        rootView.findViewById(R.id.quit_button).setOnClickListener(clickEventController);
        rootView.findViewById(R.id.cancel_button).setOnClickListener(clickEventController);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> controller) {
        super.onBindBasicClickEventController(controller);

        // Registers toolbar_right_image_btn as the id that triggers the pop-fragment event.
        controller.preparePopFragmentEvent(R.id.toolbar_right_image_btn);
        controller.prepareListMetadataAccessible(new ListMetadataImpl(null, null));
    }

    @Override
    public void onViewCreated(Context context, View rootView, Bundle savedInstanceState) {
        super.onViewCreated(context, rootView, savedInstanceState);

        // Refreshes the decorator once the view exists; its title comes from getTitle(DECORATOR).
        notifyDecoratorDataSetChanged();
    }

    @Override
    public void showEmptyView() {
        // UserHistory is just Content not Data.
        // Do nothing
    }

    /**
     * A null history returns early and leaves hasUserInfoTab unchanged.
     */
    private void applyHistory(final UserHistory history) {
        if (history == null) {
            return;
        }
        int itemCount = 0;

        if (history.isAvailableMyPlaylist()) {
            itemCount++;
        }

        if (history.isAvailableFollowingArtist()) {
            itemCount++;
        }

        if (history.isAvailableCache()) {
            itemCount++;
        }

        // Example: all three flags give 3 ≥ 2, so the tab is shown; one flag, or none, gives
        // false.
        this.hasUserInfoTab = (itemCount >= MIN_USERHISTORY_ITEMS);
    }

    @Override
    public CharSequence getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        switch (titleType) {
            case DECORATOR:
                final UserHistory history = getUserHistory();
                // Returns null when either the history or its user is missing, so the decorator
                // title is then left empty.
                return ((history != null) && (history.user != null)) ? history.user.name : null;
        }
        return null;
    }

    @Nullable
    public UserHistory getUserHistory() {
        return userHistory;
    }
}
