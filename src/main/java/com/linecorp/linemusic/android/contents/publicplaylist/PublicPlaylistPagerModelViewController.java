/*
 * Drives the two-page public playlist pager. It builds the toolbar, supplies page titles and
 * creates one PublicPlaylistTabFragment per page, tagging each with its TabType and an analytics
 * screen name in the fragment arguments. Page positions map to INDEX_TREND and INDEX_TIMELINE, and
 * getPage and getPageTitle throw for any other position. Toolbar clicks go through
 * clickEventController, which logs an event and opens ShareablePlaylistFragment for the right
 * button. A pull-to-refresh logs an event chosen by tab type and then requests the data again.
 */
package com.linecorp.linemusic.android.contents.publicplaylist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.playlist.ShareablePlaylistFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;

public class PublicPlaylistPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {

    /**
     * Must match the positions that getPage and getPageTitle handle; a larger count would make
     * them throw IllegalStateException.
     */
    public static final int PAGE_COUNT = 2;

    public static final int INDEX_TREND = 0;
    public static final int INDEX_TIMELINE = 1;

    private GeneralTabToolbarLayout toolbarLayout;

    private final BasicClickEventController<Null> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController<Null>() {

                @Override
                public void onOtherwiseClick(View v, int id, int itemPosition, Null item, boolean isAbuse) {
                    handleOtherwiseClick(v, id, itemPosition, item, isAbuse);
                }

                protected void handleOtherwiseClick(View v, int id, int itemPosition, Null item, boolean isAbuse) {
                    super.onOtherwiseClick(v, id, itemPosition, item, isAbuse);
                    // A repeated tap is dropped after the base handling.
                    if (isAbuse) return;

                    // Only the right toolbar image button has a case, so any other id gets the
                    // base handling above and nothing more.
                    switch (id) {
                        case R.id.toolbar_right_image_btn: {
                            // The pager's current screen name is passed to the next screen, so the
                            // shareable playlist screen receives it.
                            final AnalysisManager.ScreenName screenName =
                                    PublicPlaylistPagerModelViewController.this.getScreenName();
                            AnalysisManager.event("v3_Home_BeADJ", "v3_UploadPlaylist");

                            ShareablePlaylistFragment.startFragment(
                                    PublicPlaylistPagerModelViewController.this.getActivity(), screenName);
                            break;
                        }
                    }
                }
            };

    public PublicPlaylistPagerModelViewController() {
        super(false);
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View inflatedView, NullResponse responseModel) {
        switch (type) {
            case TOOLBAR: {
                // The layout is built once and cached in toolbarLayout, so later TOOLBAR
                // inflations return the same instance with its buttons already wired. Every
                // inflate type other than TOOLBAR yields null.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralTabToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_IMAGE);

                    // Both toolbar buttons report to clickEventController, whose handler switches
                    // on the clicked view id.
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
                    ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON,
                            R.drawable.tool_ic_creat, clickEventController);
                }
                return toolbarLayout;
            }
        }
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public void onBindSwipeRefreshLayout(@NonNull final Context context, @NonNull View contentView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
        super.onBindSwipeRefreshLayout(context, contentView, swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // analytics
                Bundle args = mFragment.getArguments();
                PublicPlaylistPagerFragment.TabType tabType = args == null? PublicPlaylistPagerFragment.TabType.TREND
                    : (PublicPlaylistPagerFragment.TabType) args.getSerializable(PublicPlaylistPagerFragment.PARAM_TABTYPE);
                switch (tabType) {
                    case TREND:
                        AnalysisManager.event("v3_Home_BeADjEnd_Trending", "v3_PullToRefresh");
                        break;
                    case TIMELINE:
                        AnalysisManager.event("v3_Home_BeADjEnd_Timeline", "v3_PullToRefresh");
                        break;
                }

                dispatchRequestApi(true);
            }
        });
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        // Only the toolbar title type has a string; every other title type returns null.
        switch (type) {
            case TOOLBAR:
                return ResourceHelper.getString(R.string.navi_beadj_full);
        }

        return null;
    }

    @Override
    public int getContentViewResourceId() {
        return R.layout.v3_swiperefresh_layerview_list_layout;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public int getPageCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getPage(int pagePosition) {
        // 탭의 위치로 index을 구한다.
        switch (pagePosition) {
        case INDEX_TREND:
            return createPageFragment(PublicPlaylistPagerFragment.TabType.TREND);
        case INDEX_TIMELINE:
            return createPageFragment(PublicPlaylistPagerFragment.TabType.TIMELINE);
        }

        throw new IllegalStateException();
    }

    private Fragment createPageFragment(PublicPlaylistPagerFragment.TabType tabType) {
        // The page's controller reads the tab type under PARAM_TABTYPE to pick its API, its list
        // source and its analytics events. Each page also gets its own ScreenName under the
        // "screenName" key.
        final Bundle arguments = new Bundle();
        arguments.putSerializable(PublicPlaylistPagerFragment.PARAM_TABTYPE, tabType);

        switch (tabType) {
            case TREND: {
                arguments.putSerializable("screenName",
                        new AnalysisManager.ScreenName("v3_Home_BeADjEnd_Trending"));
                break;
            }
            case TIMELINE: {
                arguments.putSerializable("screenName",
                        new AnalysisManager.ScreenName("v3_Home_BeADjEnd_Timeline"));
                break;
            }
        }

        // Fragment.instantiate creates the fragment by class name and attaches the bundle as its
        // arguments.
        return Fragment.instantiate(mContext,
                PublicPlaylistTabFragment.class.getName(),
                arguments);
    }

    @Override
    protected String getPageTitle(int pagePosition) {
        // Titles follow the same position mapping as getPage.
        switch (pagePosition) {
            case INDEX_TREND:
                return ResourceHelper.getString(R.string.tab_trend);
            case INDEX_TIMELINE:
                return ResourceHelper.getString(R.string.tab_timeline);
        }
        throw new IllegalStateException();
    }

    @Override
    public void showEmptyView() {
    }
}
