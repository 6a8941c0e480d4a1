/*
 * Drives a two-tab pager, Featured and For You, with a tab toolbar that has a back button. Each
 * page is a new ArtistsTabFragment instance. Its arguments hold its TabType under
 * ArtistsPagerFragment.PARAM_TABTYPE and an analytics screen name under "screenName". Positions
 * map to tabs through the index constants. getPage and getPageTitle throw IllegalStateException
 * for any other position, so PAGE_COUNT must match those cases. No response data is used;
 * NullResponse is the data type.
 */
package com.linecorp.linemusic.android.contents.artist;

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
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;

public class ArtistsPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {
    /**
     * Must equal the number of index cases handled in getPage and getPageTitle, or the pager would
     * ask for a position that throws.
     */
    public static final int PAGE_COUNT = 2;
    public static final int INDEX_FEATURED = 0;
    public static final int INDEX_FOR_YOU = 1;
    private GeneralTabToolbarLayout toolbarLayout;
    /**
     * The base click controller with no overrides; its only binding here is the toolbar's back
     * button.
     */
    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<>();

    public ArtistsPagerModelViewController() {
        super(false);
    }

    @Override
    public Fragment getPage(int pagePosition) {
        switch(pagePosition){
            case INDEX_FEATURED:
                return createPage(ArtistsPagerFragment.TabType.FEATURED);
            case INDEX_FOR_YOU:
                return createPage(ArtistsPagerFragment.TabType.FOR_YOU);
            default:
                // Any position other than 0 or 1 is rejected.
                throw new IllegalStateException();
        }
    }

    private Fragment createPage(ArtistsPagerFragment.TabType tabType){
        // Both values go in as serializables, so ScreenName must implement Serializable for this
        // to compile.
        Bundle arg = new Bundle();
        arg.putSerializable(ArtistsPagerFragment.PARAM_TABTYPE, tabType);
        AnalysisManager.ScreenName screenName = null;
        switch(tabType){
            case FEATURED:
                screenName = new AnalysisManager.ScreenName("v3_Home_ArtistsEnd_Featured");
                break;
            case FOR_YOU:
                screenName = new AnalysisManager.ScreenName("v3_Home_ArtistsEnd_ForYou");
                break;
        }
        arg.putSerializable("screenName", screenName);
        // A new fragment is created from the class name on each call, with the bundle as its
        // arguments.
        return Fragment.instantiate(mContext, ArtistsTabFragment.class.getName(), arg);
    }

    @Override
    protected String getPageTitle(int pagePosition) {
        switch(pagePosition){
            case INDEX_FEATURED:
                return ResourceHelper.getString(R.string.tab_artists_featured);
            case INDEX_FOR_YOU:
                return ResourceHelper.getString(R.string.tab_artists_foryou);
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public int getPageCount() {
        return PAGE_COUNT;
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
    public void showEmptyView(){

    }

    @Override
    @Nullable
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View contentView, @Nullable NullResponse data) {
        // Only the toolbar is produced, created once and reused. Every other inflate type returns
        // null, and the data argument is not used.
        switch(type){
            case TOOLBAR:
                if(toolbarLayout == null){
                    toolbarLayout = new GeneralTabToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickEventController);
                }
                return toolbarLayout;
        }
        return null;
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        switch(type) {
            case TOOLBAR:
                // Only the toolbar has a title; other title types get null.
                return ResourceHelper.getString(R.string.navi_artist);
            default:
                return null;
        }
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }
}
