/*
 * Drives a two-page pager in which page 0 is the friends-now tab and page 1 is the top-100 tab,
 * and getPage creates a new tab fragment on each call. The toolbar is built once with a back
 * button and a right-hand settings label. A tap on that label opens the music URI "account"
 * through the click controller. The starting page comes from the bundle in onRestoreParam; until
 * that runs, defaultIndex is 0. The back key is not handled here.
 */
package com.linecorp.linemusic.android.contents.friend;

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
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.util.MessageUtils;

@Deprecated
public class FriendsActivityPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {
    /**
     * getPage and getPageTitle switch on these indices and return null for any other position, so
     * the indices must stay within 0 to PAGE_COUNT - 1.
     */
    public static final int PAGE_COUNT = 2;
    public static final int INDEX_NOW = 0;
    public static final int INDEX_TOP100 = 1;

    private GeneralTabToolbarLayout toolbarLayout;
    /**
     * Stays 0, which is INDEX_NOW, until onRestoreParam sets it.
     */
    private int defaultIndex;

    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {

        @Override
        public void onOtherwiseClick(View view, int id, int position, Null item, boolean isAbuse) {
            super.onOtherwiseClick(view, id, position, item, isAbuse);

            // A repeated tap gets only the superclass handling.
            if (isAbuse) {
                return;
            }

            // Only the toolbar's right text button gets extra handling here; other ids are left to
            // the superclass.
            if (id == R.id.toolbar_right_text_btn) {
                FragmentMoveHelper.move(FriendsActivityPagerModelViewController.this.getActivity(),
                        MessageUtils.getMusicUri("account"));
            }
        }
    };
    /**
     * default constructor
     */
    public FriendsActivityPagerModelViewController() {
        super(false);
    }

    /**
     * @see AbstractFragment
     */
    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);
        // Falls back to INDEX_NOW when the key is missing, for example when the fragment was
        // created without startFragment.
        defaultIndex = bundle.getInt(FriendsActivityPagerFragment.PARAM_DEFAULT_INDEX, INDEX_NOW);
    }

    /**
     * @see AbstractFragment
     */
    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType,
                                   @NonNull View contentView, NullResponse response) {
        switch (inflateType) {
            case TOOLBAR:
                // Built once and reused, so the back button and the right text label are set up
                // only when it is created.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralTabToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);

                    ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.settings));
                }
                return toolbarLayout;
        }

        return null;
    }

    /**
     * @see AbstractFragment
     */
    @Override
    public int getPageCount() {
        return PAGE_COUNT;
    }

    /**
     * @see AbstractFragment
     */
    @Override
    public int getDefaultPageIndex() {
        return defaultIndex;
    }

    //상단 100, 지금 2개의 탭을 만들어서 페이저 컨트롤로 붙여서 리턴
    @Override
    public Fragment getPage(int position) {
        switch (position) {
            case INDEX_NOW:
                // Each call builds a new tab with no arguments, and each tab fragment creates its
                // own model view controller.
                return Fragment.instantiate(mContext, FriendsActivityNowTabFragment.class.getName(), null);
            case INDEX_TOP100:
                return Fragment.instantiate(mContext, FriendsActivityTopTabFragment.class.getName(), null);
            default:
                break;
        }

        // Any position other than the two indices gives null.
        return null;
    }

    /**
     * @see AbstractFragment
     */
    @Override
    protected String getPageTitle(int position){
        switch (position) {
            case INDEX_NOW:
                return ResourceHelper.getString(R.string.tab_friends_now);
            case INDEX_TOP100:
                return ResourceHelper.getString(R.string.tab_top100);
            default:
                break;
        }

        return null;
    }

    /**
     * @see AbstractFragment
     */
    @Override
    public void showEmptyView() {

    }

    /**
     * @see AbstractFragment
     */
    @Override
    public boolean isSupportBackKey() {
        // Matches getBackKeyListener returning null: this controller takes no part in back-key
        // handling.
        return false;
    }

    /**
     * @see AbstractFragment
     */
    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    /**
     * @see AbstractFragment
     */
    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
        switch (titleType) {
            case TOOLBAR: {
                // The toolbar title is the same string whichever tab is showing.
                return ResourceHelper.getString(R.string.navi_bgm_melody_top100);
            }
        }

        return null;
    }

    /**
     * @see AbstractFragment
     */
    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // The same controller is attached to the toolbar's back button in inflateObject.
        return clickEventController;
    }
}
