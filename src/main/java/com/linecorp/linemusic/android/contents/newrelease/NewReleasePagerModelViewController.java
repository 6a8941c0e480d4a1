/*
 * Runs the two-page new-release pager: songs at index 0 and albums at index 1. Each page is a
 * NewReleaseTabFragment with the matching content type. The first page shown comes from
 * PARAM_DEFAULT_INDEX, read in onRestoreParam; until then getDefaultPageIndex returns 0. The
 * toolbar is a tab toolbar with a back button, built once and reused. Its clicks go to a click
 * controller with no extra handling.
 */
package com.linecorp.linemusic.android.contents.newrelease;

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
import com.linecorp.linemusic.android.model.NullResponse;

public class NewReleasePagerModelViewController extends AbstractPagerModelViewController<NullResponse> {

    /**
     * These values are page positions, and getPage and getPageTitle switch on them; they must stay
     * within getPageCount.
     */
    public static final int INDEX_TRACK = 0;
    public static final int INDEX_ALBUM = 1;
    
    /**
     * A plain controller with no extra handling, used only for the toolbar back button.
     */
    private final BasicClickEventController<Null> clickEventController
            = new BasicClickEventController.SimpleBasicClickEventController<Null>();
    
    private int defaultIndex;
    private GeneralTabToolbarLayout toolbarLayout;
    
    public NewReleasePagerModelViewController() {
        super(false);
    }
    
    @Override
    public void onRestoreParam(@NonNull Bundle arguments) {
        super.onRestoreParam(arguments);
        
        // If the key is missing, the pager starts on the songs page, index 0.
        defaultIndex = arguments.getInt(NewReleasePagerFragment.PARAM_DEFAULT_INDEX, 0);
    }

    @Override
    public int getPageCount() {
        // Must match the cases handled in getPage and getPageTitle; any other position throws.
        return 2;
    }
    
    @Override
    public void showEmptyView() {}
    
    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    public int getDefaultPageIndex() {
        // The value is returned unchecked. An index of 2 or more, or a negative one, reaches
        // getPage and throws if the pager asks for it.
        return defaultIndex;
    }

    @Override
    public Fragment getPage(int position) {
        // A new tab fragment is created on each call, with songs mapped to CONTENT_TYPE_SONGS and
        // albums to CONTENT_TYPE_LIST.
        switch (position) {
            case INDEX_TRACK:
                return NewReleaseTabFragment.newInstance(mContext, NewReleaseTabFragment.CONTENT_TYPE_SONGS);

            case INDEX_ALBUM:
                return NewReleaseTabFragment.newInstance(mContext, NewReleaseTabFragment.CONTENT_TYPE_LIST);

            default:
                // Positions other than 0 and 1 fail fast instead of returning a null page.
                throw new RuntimeException("out of index!");
        }
    }

    @Override
    protected String getPageTitle(int position) {
        // Titles follow the same position-to-tab mapping as getPage.
        switch (position) {
            case INDEX_TRACK:
                return ResourceHelper.getString(R.string.tab_songs);

            case INDEX_ALBUM:
                return ResourceHelper.getString(R.string.tab_albums);

            default:
                throw new RuntimeException("out of index!");
        }
    }
    
    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        switch (type) {
            case TOOLBAR:
                return ResourceHelper.getString(R.string.navi_new_release);
                
            default:
                return null;
        }
    }
    
    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View childViewOfRootView,
            NullResponse result) {
        switch (type) {
            case TOOLBAR:
            	// The toolbar is inflated whatever the result is, because there is no null check
            	// on result here.
            	if (toolbarLayout == null) {
            		toolbarLayout = new GeneralTabToolbarLayout(mContext);
                	ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickEventController);
            	}
                
                return toolbarLayout;
                
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }
    
}
