/*
 * Supplies the pages, tab titles and toolbar for the Top 100 pager. It reads the GaNameFactory and
 * default page index from the Bundle written by TrackRankPagerFragment. It then makes one
 * TrackRankTabFragment per position: 0 realtime, 1 daily, 2 weekly, each with the same factory.
 * getPageCount, getPage and getPageTitle must agree on these three positions, and the last two
 * throw for any other index. The only inflated object is a tab toolbar with a back button, built
 * once.
 */
package com.linecorp.linemusic.android.contents.ranking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.track.TrackRankResponse;

public class TrackRankPagerModelViewController extends AbstractPagerModelViewController<TrackRankResponse> {
    private GeneralTabToolbarLayout toolbarLayout;
    private int defaultIndex;
    private TrackRankPagerFragment.GaNameFactory gaNameFactory;

    public TrackRankPagerModelViewController() {
        super(false);
    }

    @Override
    public void onRestoreParam(@NonNull final Bundle bundle) {
        super.onRestoreParam(bundle);

        // This must be present. It is handed to each tab, and TrackRankTabFragment.newInstance
        // reads its screen-name fields.
        gaNameFactory = (TrackRankPagerFragment.GaNameFactory)bundle.get(TrackRankPagerFragment.PARAM_GA);
        // Falls back to page 0 (realtime) when the key is missing.
        defaultIndex = bundle.getInt(TrackRankPagerFragment.PARAM_DEFAULT_INDEX, 0);
    }

    /**
     * The pager shows nothing special when empty; each tab handles its own content.
     */
    @Override
    public void showEmptyView() {

    }

    @Override
    public int getPageCount() {
        // Must equal the number of cases in getPage and getPageTitle. Raising it alone makes the
        // new positions throw.
        return 3;
    }

    @Override
    public int getDefaultPageIndex() {
        return defaultIndex;
    }

    @Override
    public Fragment getPage(final int position) {
        // A new tab fragment is created for each call. For example, position 1 gives a daily tab
        // whose screen name is the factory's dailyScreenName.
        switch (position) {
            case 0:
                return TrackRankTabFragment.newInstance(TrackRankTabFragment.CONTENT_TYPE_REALTIME, gaNameFactory);
            case 1:
                return TrackRankTabFragment.newInstance(TrackRankTabFragment.CONTENT_TYPE_DAILY, gaNameFactory);
            case 2:
                return TrackRankTabFragment.newInstance(TrackRankTabFragment.CONTENT_TYPE_WEEKLY, gaNameFactory);
        }

        // Any position outside 0–2 is a programming error and fails fast.
        throw new RuntimeException("out of index!");
    }

    @Override
    protected String getPageTitle(final int position) {
        switch (position) {
            case 0:
                return ResourceHelper.getString(R.string.tab_ranking_real);
            case 1:
                return ResourceHelper.getString(R.string.tab_ranking_daily);
            case 2:
                return ResourceHelper.getString(R.string.tab_ranking_weekly);
        }

        // Like getPage, this only accepts positions 0–2.
        throw new RuntimeException("out of index!");
    }

    @Override
    protected String getTitle(@NonNull final AbstractModelViewController.TitleType titleType) {
        switch (titleType) {
            case TOOLBAR:
                // Only the toolbar has a title. Every other title type falls through to null.
                return ResourceHelper.getString(R.string.navi_top100);
        }

        return null;
    }

    @Override
    protected Object inflateObject(@NonNull final AbstractModelViewController.InflateType inflateType, @NonNull final View view, final TrackRankResponse response) {
        switch (inflateType) {
            case TOOLBAR:
                // Created on first request and reused. The back button is wired through
                // clickController.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralTabToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickController);
                }

                return toolbarLayout;
            // The pager has no decorator or info bar, so both get null.
            case DECORATOR:
                return null;
            case INFOBAR:
                return null;
        }

        return null;
    }

    @Nullable
    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickController;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    /**
     * Uses the Null model type because the pager has no list items. It is a field initializer, so
     * it already exists when inflateObject wires the back button.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController<>();

}
