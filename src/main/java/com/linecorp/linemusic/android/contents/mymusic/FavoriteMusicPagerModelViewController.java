/*
 * Drives a pager with three FavoriteMusicTabFragment pages (songs, albums, playlists) and a
 * toolbar that switches between display and edit modes. inflateObject builds the toolbar and keeps
 * it in toolbarLayout. onToolbarUpdate then rewires which toolbar view ids the shared
 * clickEventController treats as edit, done, select-all and delete triggers. In edit mode the back
 * key cancels and returns to display mode. The Edit button is enabled only while the current tab's
 * adapter has items, and this is re-checked on info-bar and editable-state changes. The pager's
 * own list request, adapter and layout-manager hooks all return null.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

public class FavoriteMusicPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {
    /**
     * Set only when inflateObject builds the TOOLBAR. Before that it is null, and both the
     * select-all lookup and updateEditButtonState work with that null value.
     */
    private GeneralTabToolbarLayout toolbarLayout;
    /**
     * Filled by onRestoreParam and handed to the pager by getDefaultPageIndex.
     */
    private int defaultPageIndex;
    /**
     * One controller serves the toolbar in both modes. Which view id fires the edit event and
     * which fires the display event is reassigned on every onToolbarUpdate.
     */
    private final BasicClickEventController<NullResponse> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        protected void onOtherwiseClick(View v, int viewId, int position, BaseModel model, boolean isAbuse) {
            // Clicks that match no prepared event land here and are checked against the select-all
            // target.
            onSelectAllClick(v, viewId, position, (NullResponse) model, isAbuse);
        }

        @Override
        protected void onDelete() {
            onRemove();
        }

        @Override
        protected void onEditMode() {
            onViewModeChange(ViewMode.EDIT);
        }

        @Override
        protected void onDisplayMode() {
            onViewModeChange(ViewMode.DISPLAY);
        }

        protected void onSelectAllClick(View v, int viewId, int position, NullResponse model, boolean isAbuse) {
            // Select-all is the toolbar's left text, which edit mode fills with a counter. A
            // result of -1 means that view id was not found, and the click is ignored.
            final int selectAllId = ToolbarHelper.getViewId(toolbarLayout, Toolbar.Target.LEFT_TEXT);
            if (selectAllId != -1) {
                if (viewId == selectAllId) {
                    onSelectAll();
                }
            }
        }
    };
    /**
     * In display mode it returns false, so the back key is left to the caller's default handling.
     * In edit mode it cancels the edit, switches back to display mode and reports the key as
     * consumed.
     */
    private final BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            boolean backkeyConsumed;

            if (getViewMode() == ViewMode.DISPLAY) {
                backkeyConsumed = false;
            } else {
                onCancel();
                onViewModeChange(ViewMode.DISPLAY);
                backkeyConsumed = true;
            }

            return backkeyConsumed;
        }
    };

    public FavoriteMusicPagerModelViewController() {
        super(true); // EditMode : Support
    }

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);

        // A missing key falls back to 0, the same page that startFragment(activity) asks for.
        defaultPageIndex = bundle.getInt(FavoriteMusicPagerFragment.PARAM_DEFAULT_INDEX, 0);
    }

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @Override
    protected int getDefaultPageIndex() {
        return defaultPageIndex;
    }

    /**
     * Only InflateType.TOOLBAR builds anything; every other type returns null. The right text
     * starts as Edit and is prepared as the edit-mode trigger, and R.id.delete_btn is prepared as
     * the delete trigger.
     */
    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View header, NullResponse data) {
        GeneralTabToolbarLayout toolbar = null;
        int viewId;

        switch (type) {
            case TOOLBAR:
                toolbar = new GeneralTabToolbarLayout(mContext);
                toolbar.setType(Toolbar.Type.NONE_TITLE_TEXT);
                toolbar.applyOnClickListener(clickEventController);

                ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));

                viewId = ToolbarHelper.getViewId(toolbar, Toolbar.Target.RIGHT_TEXT);
                // -1 means the right-text view id was not found, so no edit trigger is registered.
                if (viewId != -1) {
                    clickEventController.prepareEditModeEvent(viewId, null);
                }

                clickEventController.prepareDeleteEvent(R.id.delete_btn);

                this.toolbarLayout = toolbar;
                break;
        }

        return toolbar;
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);

        // Pushes toolbar data once the view exists, so the toolbar built in inflateObject gets its
        // initial state.
        notifyToolbarDataSetChanged();
    }

    /**
     * Positions 0 to 2 map to a tab fragment with the same index. Any other position reaches
     * JavaUtils.throwException and returns null. These cases must stay in step with getPageTitle
     * and getPageCount.
     */
    @Override
    protected Fragment getPage(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = FavoriteMusicTabFragment.newInstance(0);
                break;
            case 1:
                fragment = FavoriteMusicTabFragment.newInstance(1);
                break;
            case 2:
                fragment = FavoriteMusicTabFragment.newInstance(2);
                break;
            default:
                JavaUtils.throwException("Unsupported page index:", position);
                break;
        }

        return fragment;
    }

    @Override
    protected String getPageTitle(int position) {
        String title = null;

        switch (position) {
            case 0:
                title = ResourceHelper.getString(R.string.tab_songs);
                break;
            case 1:
                title = ResourceHelper.getString(R.string.tab_albums);
                break;
            case 2:
                title = ResourceHelper.getString(R.string.tab_playlists);
                break;
            default:
                JavaUtils.throwException("Unsupported page index:", position);
                break;
        }

        return title;
    }

    @Override
    protected int getPageCount() {
        // Must equal the number of cases handled in getPage and getPageTitle.
        return 3;
    }

    @Override
    protected boolean isSupportEntireRequestApiOnStart() {
        return false;
    }

    @Nullable
    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        return null;
    }

    @Nullable
    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return null;
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        return null;
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return null;
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public void notifyInfoBarDataSetChanged() {
        super.notifyInfoBarDataSetChanged();
        // Re-evaluates the Edit button whenever the info bar refreshes, because tab content may
        // have changed.
        updateEditButtonState();
    }

    @Override
    public void onEditableStateChanged(boolean editable, AbstractPagerFragment.PagerFragmentHandler.EditableEvent editableEvent) {
        super.onEditableStateChanged(editable, editableEvent);
        updateEditButtonState();
    }

    /**
     * Disables the right-text Edit button when the current tab's adapter is empty or when there is
     * no current tab. For example, a tab with an empty adapter gives isEmptyData true, which
     * passes enable false.
     */
    private void updateEditButtonState() {
        AbstractModelViewController<?> modelViewController = getCurrentTabModelViewController();

        // No current tab counts as empty
        boolean isEmptyData = true;
        if (null != modelViewController) {
            isEmptyData = modelViewController.isEmptyAdapter();
        }

        ToolbarHelper.setEnable(toolbarLayout, Toolbar.Target.RIGHT_TEXT, !isEmptyData);
    }

    @Nullable
    @Override
    protected String getDominantColor() {
        return null;
    }

    @Override
    protected String getTitle(@NonNull TitleType type) {
        // Only TitleType.TOOLBAR has a title; any other type yields null.
        String title = null;

        switch (type) {
            case TOOLBAR:
                title = ResourceHelper.getString(R.string.navi_favoritemusic);
                break;
        }

        return title;
    }

    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }

    @Override
    protected BasicClickEventController<?> getDefaultClickEventController() {
        return clickEventController;
    }

    /**
     * Display mode restores the titled layout and makes the right text "edit" the edit trigger.
     * Edit mode hides the title, gives the left text the selector drawable and makes the right
     * text "done" the display trigger. In each branch the other trigger is cleared with -1, so one
     * view id never fires both events. The listener is reapplied at the end so the rewired ids
     * take effect.
     */
    @Override
    protected void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode) {
        super.onToolbarUpdate(toolbar, viewMode);

        int viewId;
        if (viewMode == ViewMode.DISPLAY) {
            toolbar.setTitle(getTitle(TitleType.TOOLBAR));
            toolbar.setType(Toolbar.Type.NONE_TITLE_TEXT);

            ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));

            viewId = ToolbarHelper.getViewId(toolbar, Toolbar.Target.RIGHT_TEXT);
            if (viewId != -1) {
                clickEventController.prepareEditModeEvent(viewId, null);
                clickEventController.prepareDisplayModeEvent(-1);
            }

        } else if (viewMode == ViewMode.EDIT) {
            toolbar.setType(Toolbar.Type.TEXT_TITLE_TEXT);

            // Only the first slot of the array gets a drawable; the other three are 0.
            ToolbarHelper.setCompoundDrawables(toolbar, Toolbar.Target.LEFT_TEXT, new int[]{R.drawable.v3_selector_edit, 0, 0, 0});

            ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.TITLE, View.INVISIBLE);

            ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.done));

            // Fades the toolbar in when it enters edit mode.
            ViewTransitionHelper.requestFadeInAnimation((View) toolbar, null);

            viewId = ToolbarHelper.getViewId(toolbar, Toolbar.Target.RIGHT_TEXT);
            if (viewId != -1) {
                clickEventController.prepareDisplayModeEvent(viewId);
                clickEventController.prepareEditModeEvent(-1, null);
            }
        }

        toolbar.applyOnClickListener(clickEventController);
    }

    /**
     * Ignored in display mode. In edit mode the left text shows "selected/total" and becomes
     * selected once every item is selected. For example, 2 of 5 shows "2/5" and is not selected,
     * while 5 of 5 is selected. With 0 items in total, 0 >= 0 marks it selected and shows "0/0".
     */
    @Override
    protected void onSelectableDataChanged(int selectedItemCount, int totalItemCount) {
        if (getViewMode() != ViewMode.DISPLAY) {
            super.onSelectableDataChanged(selectedItemCount, totalItemCount);

            Toolbar toolbar = getToolbar();
            if (null != toolbar) {
                ToolbarHelper.setSelected(toolbar, Toolbar.Target.LEFT_TEXT, (selectedItemCount >= totalItemCount));
                ToolbarHelper.setText(toolbar, Toolbar.Target.LEFT_TEXT, selectedItemCount + "/" + totalItemCount);

                if (null != mDeleteModeBottombarLayout) {
                    // Delete is enabled only when at least one item is selected.
                    mDeleteModeBottombarLayout.delete.setEnabled((selectedItemCount > 0));
                }
            }
        }
    }
}
