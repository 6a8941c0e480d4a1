/*
 * Supplies the shell of the album ranking pager: a toolbar with a back button, titled with the
 * album top-100 string, and three tabs for realtime, daily and weekly rankings. Each tab is a
 * fresh AlbumRankTabFragment created for its content type. getPageCount, getPage and getPageTitle
 * must agree. Positions 0 to 2 map to the same tab order in both switches, and any other position
 * throws RuntimeException. Changing the count of 3 without adding matching cases therefore breaks
 * paging.
 */
package com.linecorp.linemusic.android.contents.ranking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.album.AlbumRankResponse;

public class AlbumRankPagerModelViewController extends AbstractPagerModelViewController<AlbumRankResponse> {

    /**
     * Shared by the toolbar's back button and getBasicClickEventController. Its model type is Null
     * because no item data flows through it.
     */
    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<>();

    // view
    private GeneralTabToolbarLayout toolbarLayout;

    public AlbumRankPagerModelViewController() {
        super(false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View parentView, AlbumRankResponse dataHolder) {
        // Only TOOLBAR produces a view. DECORATOR, INFOBAR and any other type get null, so this
        // pager has no infobar.
        switch(type) {
            case DECORATOR:
                return null;
            case TOOLBAR:
                // The toolbar is built lazily once and then reused. Repeated inflate calls return
                // the same toolbar, and the back-button setup runs only on the first call.
                if(toolbarLayout == null) {
                    toolbarLayout = new GeneralTabToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickEventController);
                }
                return toolbarLayout;
            case INFOBAR:
                return null;
            default:
                return null;
        }
    }

    @Override
    public Fragment getPage(int position) {
        // Each call creates a new tab fragment. Position 0 maps to realtime, 1 to daily and 2 to
        // weekly, and the titles in getPageTitle follow the same order.
        switch (position) {
            case 0:
                return AlbumRankTabFragment.newInstance(AlbumRankTabFragment.CONTENT_TYPE_REALTIME);
            case 1:
                return AlbumRankTabFragment.newInstance(AlbumRankTabFragment.CONTENT_TYPE_DAILY);
            case 2:
                return AlbumRankTabFragment.newInstance(AlbumRankTabFragment.CONTENT_TYPE_WEEKLY);
            default:
                throw new RuntimeException("out of index!");
        }
    }

    @Override
    public int getPageCount() {
        return 3;
    }

    @Override
    protected String getPageTitle(int position) {
        switch (position) {
            case 0:
                return ResourceHelper.getString(R.string.tab_ranking_real);
            case 1:
                return ResourceHelper.getString(R.string.tab_ranking_daily);
            case 2:
                return ResourceHelper.getString(R.string.tab_ranking_weekly);
            default:
                throw new RuntimeException("out of index!");
        }
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        // Only the toolbar gets a title. The infobar title is null, which matches INFOBAR
        // inflating nothing above.
        switch (type) {
            case INFOBAR:
                return null;
            case TOOLBAR:
                return ResourceHelper.getString(R.string.navi_album_top100);
            default:
                return null;
        }
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void showEmptyView() {

    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }
}
