/*
 * Defines the ranking pager: three tabs (realtime, daily and weekly), each backed by a
 * RankingTabFragment, under a toolbar titled from the navi_top100 string. The base pager class
 * asks this controller for the page count, for each position's fragment and title, and for the
 * toolbar object through inflateObject. The pager itself shows no list metadata and no empty view,
 * and it does not handle the back key.
 */
package com.linecorp.linemusic.android.contents.ranking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.track.RankingResponse;

public class RankingPagerModelViewController extends AbstractPagerModelViewController<RankingResponse> {

    public RankingPagerModelViewController() {
        super(false);
    }

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @Override
    public void showEmptyView() {
        // Do Nothing
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType viewType) {
        // Only the TOOLBAR title type gets an answer; every other type yields null.
        switch(viewType) {
            case TOOLBAR:
                return ResourceHelper.getString(R.string.navi_top100);
        }
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View contentView, RankingResponse result) {
        Object object = null;
        // Only the TOOLBAR slot gets an object, a GeneralTabToolbarLayout built on mContext; other
        // inflate types get null.
        switch(inflateType) {
            case TOOLBAR:
                object = new GeneralTabToolbarLayout(mContext);
                break;
        }
        return object;
    }

    @Override
    protected Fragment getPage(int position) {
        Fragment fragment = null;
        // Positions 0 to 2 map in order to realtime, daily and weekly. This order must match
        // getPageTitle, and any other position throws.
        switch(position) {
            case 0: fragment = RankingTabFragment.newInstance(RankingTabFragment.CONTENT_TYPE_REALTIME); break;
            case 1: fragment = RankingTabFragment.newInstance(RankingTabFragment.CONTENT_TYPE_DAILY); break;
            case 2: fragment = RankingTabFragment.newInstance(RankingTabFragment.CONTENT_TYPE_WEEKLY); break;
            default: throw new RuntimeException("out of index!");
        }
        return fragment;
    }

    @Override
    protected String getPageTitle(int position) {
        String title = null;
        switch(position) {
            case 0: title = ResourceHelper.getString(R.string.tab_ranking_real); break;
            case 1: title = ResourceHelper.getString(R.string.tab_ranking_daily); break;
            case 2: title = ResourceHelper.getString(R.string.tab_ranking_weekly); break;
            default: throw new RuntimeException("out of index!");
        }
        return title;
    }

    @Override
    protected int getPageCount() {
        // Must equal the number of cases in getPage and getPageTitle, because both throw for any
        // position outside 0 to 2.
        return 3;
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
}
