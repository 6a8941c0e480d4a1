/*
 * Drives the purchase history pager: a tab toolbar with a back button above two pages, songs and
 * albums. Each page is a PurchasedMusicTabFragment created with its page index. The response type
 * is NullResponse and the base constructor receives false. getPageCount, getPage and getPageTitle
 * must agree: 0 and 1 are the only indices they handle, and any other index in getPage or
 * getPageTitle goes to JavaUtils.throwException. Only the toolbar gets a title or a layout.
 */
package com.linecorp.linemusic.android.contents.settings;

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
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

public class PurchasedHistoryPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {
    private GeneralTabToolbarLayout tabToolbarLayout;

    /**
     * Adds nothing beyond the base click handling and the abuse check. The toolbar back button is
     * wired to it.
     */
    private BasicClickEventController.SimpleBasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {
        @Override
        public void onOtherwiseClick(View v, int id, int position, Null model, boolean isAbuse) {
            super.onOtherwiseClick(v, id, position, model, isAbuse);

            if (isAbuse) {
                return;
            }
        }
    };

    public PurchasedHistoryPagerModelViewController() {
        super(false);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View resultView, @Nullable NullResponse result) {
        switch (type) {
            case TOOLBAR: {
                // Built once and reused. Every other inflate type returns null, so this screen has
                // no info bar.
                if (tabToolbarLayout == null) {
                    tabToolbarLayout = new GeneralTabToolbarLayout(mContext);
                    tabToolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                    ToolbarHelper.setLeftBackButtonToolbar(tabToolbarLayout, clickEventController);
                }
                return tabToolbarLayout;
            }
        }

        return null;
    }

    @Override
    public CharSequence getTitle(@NonNull AbstractModelViewController.TitleType type) {
        CharSequence title;
        // Only the toolbar has a title; decorator and every other type get null.
        switch (type) {
            case TOOLBAR: {
                title = ResourceHelper.getString(R.string.navi_purchased_history);
            }
            break;

            default: {
                title = null;
            }
        }

        return title;
    }

    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public int getPageCount() {
        // Must match the cases handled in getPage and getPageTitle.
        return 2;
    }

    @Override
    public Fragment getPage(int page) {
        switch (page) {
            case 0: {
                // Page 0 is songs and page 1 is albums, matching getPageTitle. Each call creates a
                // new fragment.
                return PurchasedMusicTabFragment.newInstance(0);
            }

            case 1: {
                return PurchasedMusicTabFragment.newInstance(1);
            }
        }

        // Reached for any index other than 0 or 1.
        JavaUtils.throwException("Unsupported page index:", page);
        return null;
    }

    @Override
    public CharSequence getPageTitle(int page) {
        CharSequence title;
        switch (page) {
            case 0: {
                title = ResourceHelper.getString(R.string.tab_songs);
            }
            break;

            case 1: {
                title = ResourceHelper.getString(R.string.tab_albums);
            }
            break;

            default: {
                // Any index other than 0 or 1 lands here, the same rule as getPage.
                JavaUtils.throwException("Unsupported page index:", page);
                return null;
            }
        }

        return title;
    }
}
